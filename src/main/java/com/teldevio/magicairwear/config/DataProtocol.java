/*
 * Defines the byte codes and ready-made command frames of a small framed protocol. Every frame
 * starts with P_HEAD, gives its total length in the second byte, carries a prefix character, a
 * command byte and any values, and ends with P_END. Fixed commands are public static arrays shared
 * by all callers, so they must be sent as they are and never written into. The g_ methods build a
 * new array on each call for commands that carry caller values.
 */
package com.teldevio.magicairwear.config;

public class DataProtocol {
    /**
     * Marker bytes framing every command: P_HEAD (0x50) is the first byte and P_END (0x41) the
     * last in every array and builder in this class.
     */
    public static final byte P_HEAD = (byte) 0x50;
    public static final byte P_END = (byte) 0x41;
    /**
     * Length bytes count the whole frame, head and end included: MANUAL_CLOSE has five bytes and
     * uses P_LENTH_05, g_SET_LED_RGB has eight and uses P_LENTH_08. P_LENTH_10 is hex 0x10,
     * sixteen, while the others equal their names read as decimal.
     */
    public static final byte P_LENTH_10 = (byte) 0x10;
    public static final byte P_LENTH_09 = (byte) 0x09;
    public static final byte P_LENTH_08 = (byte) 0x08;
    public static final byte P_LENTH_07 = (byte) 0x07;
    public static final byte P_LENTH_06 = (byte) 0x06;
    public static final byte P_LENTH_05 = (byte) 0x05;


    /**
     * 0x7D is the character '}', the command byte of the SET_PAD_LIGHT_LV and GET_PAD_LIGHTS
     * frames.
     */
    public static final byte REC_LED_LIGHT_PERCENT = (byte)0x7D;
        public static final byte REC_LED_LIGHT_PERCENT_R = (byte)0x37;
    /**
     * Used as the command byte of GET_LED_RGB.
     */
    public static final byte REC_LED_COLOR = (byte)0x7c;
        public static final byte REC_LED_COLOR_R = (byte)0x32;
    //pad正在工作 or 15分钟后停 or 关闭
    public static final byte CPS_WORK = (byte)0x67; // 正在工作
    public static final byte CPS_WORK_15 = (byte)0x66; // 15分钟后停
    public static final byte CPS_WORK_OFF = (byte)0x32; // 关闭
    public static final byte CPS_WORK_ON = (byte)0x31; // 开启


    //返回MCU的状态
    public static final byte REC_MCU_STATE = (byte) 0x7C;
    public static final byte REC_MCU_STATE_R = (byte) 0x32;
    //MCU的状态
    //错误类型
    public static final byte MSG_ERROR_SENSOR = (byte) 0x63;
    /**
     * Sensor sub-codes run 0x31 to 0x35 in declaration order, left front first and pressure last.
     */
    public static final byte MSG_ERROR_SENSOR_LEFT_FRONT = (byte) 0x31;
    public static final byte MSG_ERROR_SENSOR_RIGHT_FRONT = (byte) 0x32;
    public static final byte MSG_ERROR_SENSOR_LEFT_BACK = (byte) 0x33;
    public static final byte MSG_ERROR_SENSOR_RIGHT_BACK = (byte) 0x34;

    public static final byte MSG_ERROR_SENSOR_PRESSURE = (byte) 0x35;
    public static final byte MSG_BATTRY = (byte) 0x6C; //电量
    public static final byte MSG_BATTRY_LOW = (byte) 0x65; //低电量

    //保存模式
    public static final byte MSG_ERROR_SAVE_MODEL = (byte) 0x61;
    /**
     * Save-model sub-codes 0x31 to 0x33 follow the model digit, so MSG_ERROR_SAVE_MODEL_2 is 0x32,
     * the character '2'; R and S continue at 0x34 and 0x35.
     */
    public static final byte MSG_ERROR_SAVE_MODEL_1 = (byte) 0x31;
    public static final byte MSG_ERROR_SAVE_MODEL_2 = (byte) 0x32;
    public static final byte MSG_ERROR_SAVE_MODEL_3 = (byte) 0x33;
    public static final byte MSG_ERROR_SAVE_MODEL_R = (byte) 0x34;
    public static final byte MSG_ERROR_SAVE_MODEL_S = (byte) 0x35;

    //成功 / 失败 类型
    public static final byte OPERATION_RETURN_SUCCESS = 0x31;
    public static final byte OPERATION_RETURN_FAIL = 0x32;
    public static final byte OPERATION_RETURN_STATE = 0x6A;

    //通信 实时数据
    public static final byte MSG_TYPE_GET_HAPPENED = 0x34; // 请求类型
    /**
     * 0x35 and 0x36 are the characters '5' and '6': '5' is the third byte of ACTIVE_PAIRED and
     * GET_BATTRY, '6' of CLEAR_MODEL, TEST_31 and TEST_34.
     */
    public static final byte MSG_TYPE_GET = 0x35; // 请求类型
    public static final byte MSG_TEST = 0x36; // 测试

    /**
     * 0x33 and 0x32 are '3' and '2': '3' is the third byte of the sensitivity, pressure, range,
     * ignition, LED and pad frames, '2' of the AUTO and GET_HIGH frames; the MANUAL frames use '1'
     * (0x31), which has no named constant here.
     */
    public static final byte ADVACE_TYPE_GET = 0x33; // 请求类型
    public static final byte COMM_TYPE_GET = 0x32; // 请求类型
    //------------------------------------------------------------------------------------

    //获取基本数据信息
    public static final byte REC_BASE_PARAM = (byte) 0x36;
    //电机状态
    public static final byte REC_PARAM_PUMP = (byte) 0x66;
    //---传感器参数 说明
    public static final byte REC_PARAM_SENS = (byte) 0x63;
    /**
     * REC_PARAM_SENS, 0x63, is the character 'c', the command byte of GET_SENSITIVITY.
     */
    public static final byte REC_PARAM_SENS_R = (byte) 0x32; //传感器参数 说明
    //高值数据
    public static final byte REC_ADVACE_PARAM = (byte) 0x32;

    /**
     * 0x37 is '7', the command byte of the GET_HIGH_MODEL_DATA frames.
     */
    public static final byte GET_HIGH_MODEL_DATA_RETURN= 0x37; // 高值模式数据返回

    /**
     * Declared as int, unlike the byte codes around it; 0x25 is 37 decimal.
     */
    public static final int IS_FIRST_IN = 0x25;
    //------------------------------------------------------------------------------------------------------


    //------------------------------------------------------------------------------------------------------

    public final static byte [] MANUAL_FRONT_LEFT_UP =  //左上
    {
            P_HEAD, P_LENTH_05, '1', 0x63, P_END
    };
    /**
     * Manual frames are five bytes and differ only in the fourth byte; the front actions use 0x61
     * to 0x66.
     */
    public final static byte [] MANUAL_FRONT_LEFT_DOWN =  //左下
    {
            P_HEAD, P_LENTH_05, '1', 0x64, P_END
    };
    public final static byte [] MANUAL_FRONT_ALL_UP =  //全下
    {
            P_HEAD, P_LENTH_05, '1', 0x61, P_END
    };
    public final static byte [] MANUAL_FRONT_ALL_DOWN = //全上
    {
            P_HEAD, P_LENTH_05, '1', 0x62, P_END
    };
    public final static byte [] MANUAL_FRONT_RIGHT_UP = //右上
    {
            P_HEAD, P_LENTH_05, '1', 0x65, P_END
    };
    public final static byte [] MANUAL_FRONT_RIGHT_DOWN = //右下
    {
            P_HEAD, P_LENTH_05, '1', 0x66, P_END
    };
    /**
     * Each rear code is its front counterpart plus 6, so left up goes from 0x63 at the front to
     * 0x69 here, filling 0x67 to 0x6C.
     */
    public final static byte [] MANUAL_REAR_LEFT_UP =  //左上
    {
            P_HEAD, P_LENTH_05, '1', 0x69, P_END
    };
    public final static byte [] MANUAL_REAR_LEFT_DOWN =  //左下
    {
            P_HEAD, P_LENTH_05, '1', 0x6A, P_END
    };
    public final static byte [] MANUAL_REAR_ALL_UP =  //全下
    {
            P_HEAD, P_LENTH_05, '1', 0x67, P_END
    };
    public final static byte [] MANUAL_REAR_ALL_DOWN = //全上
    {
            P_HEAD, P_LENTH_05, '1', 0x68, P_END
    };
    public final static byte [] MANUAL_REAR_RIGHT_UP = //右上
    {
            P_HEAD, P_LENTH_05, '1', 0x6B, P_END
    };
    public final static byte [] MANUAL_REAR_RIGHT_DOWN = //右下
    {
            P_HEAD, P_LENTH_05, '1', 0x6C, P_END
    };
    /**
     * Codes 0x6D to 0x6F, just past the rear range, cover close and the two whole-pad moves below.
     */
    public final static byte [] MANUAL_CLOSE = //关闭
    {
            P_HEAD, P_LENTH_05, '1', 0x6F, P_END
    };
    public final static byte [] MANUAL_ALL_UP = //手动放平
    {
            P_HEAD, P_LENTH_05, '1', 0x6D, P_END
    };
    public final static byte [] MANUAL_ALL_DOWN = //手动抬起
    {
            P_HEAD, P_LENTH_05, '1', 0x6E, P_END
    };

    /**
     * Because '1' is 0x31, AUTO_1_SWITCH sends 0x50 0x06 0x32 0x31 0x31 0x41; the five switches
     * differ only in the fifth byte, 0x31 to 0x35, and each equals the SET_AUTO frame of the same
     * number except for its fourth byte, '1' here against '2' there.
     */
    public final static byte [] AUTO_1_SWITCH = //auto 1
    {
            P_HEAD, P_LENTH_06, '2', '1', 0x31, P_END
    };
    public final static byte [] AUTO_2_SWITCH = //auto 2
    {
            P_HEAD, P_LENTH_06, '2', '1', 0x32, P_END
    };
    public final static byte [] AUTO_3_SWITCH = //auto 3
    {
            P_HEAD, P_LENTH_06, '2', '1', 0x33, P_END
    };
    public final static byte [] AUTO_4_SWITCH = //auto 4
    {
            P_HEAD, P_LENTH_06, '2', '1', 0x34, P_END
    };
    public final static byte [] AUTO_5_SWITCH = //auto 5
    {
            P_HEAD, P_LENTH_06, '2', '1', 0x35, P_END
    };
 //-------------------------------------------------------

    public final static byte [] GET_HIGH_PUMP =
    {
            P_HEAD, P_LENTH_05, '2', '5', P_END
    };

    /**
     * Seven-byte requests whose sixth byte, '1' to '5', picks the model; GET_HIGH_PUMP shares the
     * '2' prefix with command '5' and carries no value.
     */
    public final static byte [] GET_HIGH_MODEL_DATA_1 =
     {
            P_HEAD, P_LENTH_07, '2', '7', '1', '1', P_END
     };

    public final static byte [] GET_HIGH_MODEL_DATA_2 =
     {
             P_HEAD, P_LENTH_07, '2', '7', '1', '2', P_END
     };

    public final static byte [] GET_HIGH_MODEL_DATA_3 =
     {
             P_HEAD, P_LENTH_07, '2', '7', '1', '3', P_END
     };

    public final static byte [] GET_HIGH_MODEL_DATA_4 =
    {
            P_HEAD, P_LENTH_07, '2', '7', '1', '4', P_END
    };

   public final static byte [] GET_HIGH_MODEL_DATA_5 =
    {
            P_HEAD, P_LENTH_07, '2', '7', '1', '5', P_END
    };


    //------------下半身-----下半身-----下半身------
    //开启自动放平机制
    public final static byte [] SET_AUTO_ROLLING_ON =
    {
            P_HEAD, P_LENTH_06, '3', 'd', '1', P_END
    };
    //关闭自动放平机制
    public final static byte [] SET_AUTO_ROLLING_OFF =
    {
            P_HEAD, P_LENTH_06, '3', 'd', '2', P_END
    };
    //设置自动模式1
    public final static byte [] SET_AUTO_1 = //auto
    {
            P_HEAD, P_LENTH_06, '2', '2', '1', P_END
    };
    //设置自动模式2
    public final static byte [] SET_AUTO_2 = //auto
    {
            P_HEAD, P_LENTH_06, '2', '2', '2', P_END
    };
    //设置自动模式3
    public final static byte [] SET_AUTO_3 = //auto
    {
            P_HEAD, P_LENTH_06, '2', '2', '3', P_END
    };
    //设置自动模式4
    public final static byte [] SET_AUTO_4 = //auto
    {
            P_HEAD, P_LENTH_06, '2', '2', '4', P_END
    };
    //设置自动模式5
    public final static byte [] SET_AUTO_5 = //auto
    {
            P_HEAD, P_LENTH_06, '2', '2', '5', P_END
    };
    //设置传感器加
    public final static byte [] SET_SENSITIVITY_UP =
    {
            P_HEAD, P_LENTH_05, '3', 'a',  P_END
    };
    //设置传感器减
    public final static byte [] SET_SENSITIVITY_DOWN =
    {
            P_HEAD, P_LENTH_05, '3', 'b',  P_END
    };
    //获取传感器等级
    public final static byte [] GET_SENSITIVITY =
    {
            P_HEAD, P_LENTH_06, '3', 'c', 0x31, P_END
    };
    /**
     * Sensitivity values are raw numbers, not characters, and grow as the level number falls: LV7
     * is 3, LV6 8, LV5 15, LV4 24, LV3 34, LV2 46 and LV1 60, so SET_SENSITIVITY_LV1 ends 0x3C
     * 0x41.
     */
    public final static byte NUM_SENSITIVITY_LV7 = 0x03;
    public final static byte NUM_SENSITIVITY_LV6 = 0x08;
    public final static byte NUM_SENSITIVITY_LV5 = 0x0F;
    public final static byte NUM_SENSITIVITY_LV4 = 0x18;
    public final static byte NUM_SENSITIVITY_LV3 = 0x22;
    public final static byte NUM_SENSITIVITY_LV2 = 0x2E;
    public final static byte NUM_SENSITIVITY_LV1 = 0x3C;
    //设置传感器等级
        public final static byte [] SET_SENSITIVITY_LV7 =
        {
                P_HEAD, P_LENTH_06, '3', 'a', NUM_SENSITIVITY_LV7, P_END
        };
    /**
     * Absolute-level frames share command 'a' with SET_SENSITIVITY_UP; that step frame has five
     * bytes and no value, these have six with the level byte, so only the length byte and the
     * extra value tell them apart.
     */
    public final static byte [] SET_SENSITIVITY_LV6 =
    {
            P_HEAD, P_LENTH_06, '3', 'a', NUM_SENSITIVITY_LV6, P_END
        };
    public final static byte [] SET_SENSITIVITY_LV5 =
    {
            P_HEAD, P_LENTH_06, '3', 'a', NUM_SENSITIVITY_LV5, P_END
    };
    public final static byte [] SET_SENSITIVITY_LV4 =
    {
            P_HEAD, P_LENTH_06, '3', 'a', NUM_SENSITIVITY_LV4, P_END
    };
    public final static byte [] SET_SENSITIVITY_LV3 =
    {
            P_HEAD, P_LENTH_06, '3', 'a', NUM_SENSITIVITY_LV3, P_END
    };
    public final static byte [] SET_SENSITIVITY_LV2 =
    {
            P_HEAD, P_LENTH_06, '3', 'a', NUM_SENSITIVITY_LV2, P_END
    };
    public final static byte [] SET_SENSITIVITY_LV1 =
    {
            P_HEAD, P_LENTH_06, '3', 'a', NUM_SENSITIVITY_LV1, P_END
    };

    //获取压力值 气囊
    public final static byte [] GET_PRESSURE =
    {
            P_HEAD, P_LENTH_05, '3', 'f',  P_END
    };

    //获取范围值
    public final static byte [] GET_RANGE =
    {
            P_HEAD, P_LENTH_06, '3', 'g', 0x33, P_END
    };
    /**
     * Builds a fresh seven-byte frame with command 'e' and the two values copied in order with no
     * range check, so any byte values go out as given.
     */
    public static byte [] g_SET_PRESSURE(byte pressure1, byte pressure2)
    {
        return new byte[]{P_HEAD, P_LENTH_07, '3', 'e', pressure1, pressure2, P_END};
    };

    /**
     * Range frames share command 'g': selector 0x31 for UP or 0x32 for DOWN is followed by the
     * range byte in seven bytes, while GET_RANGE uses 0x33 in six bytes with no value.
     */
    public static byte [] g_SET_RANGE_UP(byte range)
    {
        return new byte[]{P_HEAD, P_LENTH_07, '3', 'g', 0x31, range, P_END};
    };

    public static byte [] g_SET_RANGE_DOWN(byte range)
    {
        return new byte[]{P_HEAD, P_LENTH_07, '3', 'g', 0x32, range, P_END};
    };

    /* IGN 点火*/
    public final static byte [] SET_IGN_START_ON =
    {
            P_HEAD, P_LENTH_06, '3', 'h', 0x31, P_END
    };
    /**
     * Ignition start uses command 'h' and end uses 'i'; in both, 0x31 is the ON frame and 0x32 the
     * OFF frame.
     */
    public final static byte [] SET_IGN_START_OFF =
    {
            P_HEAD, P_LENTH_06, '3', 'h', 0x32, P_END
    };
    public final static byte [] SET_IGN_END_ON =
    {
            P_HEAD, P_LENTH_06, '3', 'i', 0x31, P_END
    };
    public final static byte [] SET_IGN_END_OFF =
    {
            P_HEAD, P_LENTH_06, '3', 'i', 0x32, P_END
    };
    /*----------------LED----------------*/
    //设置LED 灯的颜色
    public static byte [] g_SET_LED_RGB(byte r, byte g, byte b )
    {
        // Writes r, g and b unchanged after command 'z'; for red, callers pass (byte) 0xFF, 0, 0,
        // giving 0x50 0x08 0x33 0x7A 0xFF 0x00 0x00 0x41.
        return new byte[]{P_HEAD, P_LENTH_08, '3', 'z',
                            r,
                            g,
                            b,
                            P_END};
    };

    /**
     * Command characters 'z', '{', '}' and '~' are 0x7A, 0x7B, 0x7D and 0x7E, so with 0x7C and
     * 0x7F the LED, state, pad light, comp and notify commands fill every code from 0x7A to 0x7F.
     */
    public final static byte [] SET_LED_ON =
    {
            P_HEAD, P_LENTH_06, '3', '{', 0x31, P_END
    };
    public final static byte [] SET_LED_OFF =
    {
            P_HEAD, P_LENTH_06, '3', '{', 0x32, P_END
    };
    /**
     * Takes REC_LED_COLOR as its command byte, followed by selector 0x31.
     */
    public final static byte [] GET_LED_RGB =
    {
            P_HEAD, P_LENTH_06, '3', REC_LED_COLOR, 0x31, P_END
    };
    public final static byte [] GET_MCU_STATE =
    {
            P_HEAD, P_LENTH_06, '3', REC_MCU_STATE, 0x31, P_END
    };
    /**
     * Same command as GET_MCU_STATE, with selector 0x33 in place of 0x31.
     */
    public final static byte [] GET_MODEL_HEIGHT_STATE =
    {
            P_HEAD, P_LENTH_06, '3', REC_MCU_STATE, 0x33, P_END
    };

    /**
     * Levels are the characters '1' to '5' (0x31 to 0x35), and GET_PAD_LIGHTS sends '6' on the
     * same command.
     */
    public final static byte [] SET_PAD_LIGHT_LV1 =
    {
            P_HEAD, P_LENTH_06, '3', '}', '1', P_END
    };
    public final static byte [] SET_PAD_LIGHT_LV2 =
    {
            P_HEAD, P_LENTH_06, '3', '}', '2', P_END
    };
    public final static byte [] SET_PAD_LIGHT_LV3 =
    {
            P_HEAD, P_LENTH_06, '3', '}', '3', P_END
    };
    public final static byte [] SET_PAD_LIGHT_LV4 =
    {
            P_HEAD, P_LENTH_06, '3', '}', '4', P_END
    };
    public final static byte [] SET_PAD_LIGHT_LV5 =
    {
            P_HEAD, P_LENTH_06, '3', '}', '5', P_END
    };
    public final static byte [] GET_PAD_LIGHTS =
    {
            P_HEAD, P_LENTH_06, '3', '}', '6', P_END
    };

    /**
     * Command '~' takes three selectors, 0x31, 0x32 and 0x33, for ON, OFF and FAIL.
     */
    public final static byte [] SET_COMP_ON =
    {
            P_HEAD, P_LENTH_06, '3', '~', 0x31, P_END
    };
    public final static byte [] SET_COMP_OFF =
    {
            P_HEAD, P_LENTH_06, '3', '~', 0x32, P_END
    };
    public final static byte [] SET_COMP_FAIL =
    {
            P_HEAD, P_LENTH_06, '3', '~', 0x33, P_END
    };
    /**
     * Command 0x7F, with 0x31 for ON and 0x32 for OFF as in the other switch pairs.
     */
    public final static byte [] NOTIFY_IGN_ON =
    {
            P_HEAD, P_LENTH_06, '3', 0x7F, 0x31, P_END
    };
    public final static byte [] NOTIFY_IGN_OFF =
    {
            P_HEAD, P_LENTH_06, '3', 0x7F, 0x32, P_END
    };
    /**
     * Five bytes with no value; CLEAR_MODEL, TEST_31 and TEST_34 share the '6' prefix, the tests
     * adding command '3' and one value.
     */
    public final static byte [] CLEAR_MODEL =
    {
            P_HEAD, P_LENTH_05, '6', '1', P_END
    };
    public final static byte [] TEST_31 =
    {
            P_HEAD, P_LENTH_06, '6', '3', '1',P_END
    };
    public final static byte [] TEST_34 =
    {
            P_HEAD, P_LENTH_06, '6', '3', '3',P_END
    };
    /**
     * Six bytes: prefix '5', command 'o', value '1'.
     */
    public final static byte [] ACTIVE_PAIRED =
    {
            P_HEAD, P_LENTH_06, '5', 'o', '1',P_END
    };

   /**
    * Five bytes with command 'm' and no value, under the same '5' prefix as ACTIVE_PAIRED.
    */
   public final static byte [] GET_BATTRY =
    {
            P_HEAD, P_LENTH_05, '5', 'm', P_END
    };

}
