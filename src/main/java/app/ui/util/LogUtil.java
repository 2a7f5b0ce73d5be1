/*
 * Static logging entry points at info, debug and warn levels, each taking a message and optionally
 * a second string.
 */
package app.ui.util;

// 日志方法均为空实现，不输出任何内容
public class LogUtil {
	public static void logInfo(String msg) {
	}

	public static void logInfo(String msg, String poi) {
	}

	public static void logDebug(String msg) {
	}

	public static void logDebug(String msg, String poi) {
	}

	public static void logWarn(String msg) {
	}

	public static void logWarn(String msg, String poi) {
	}
}
