/*
 * Named entry with an id that sorts by pinyin and compares equal by id. setPinyin also derives the
 * index letter that getFirstChar returns.
 */
package com.selrilia.air.Model.CarModel;

public class ProvinceT implements Comparable<ProvinceT> {
    public int id;
    private int getId() {
        return id;
    }
    private String pinyin;
    private String getPinyin() {
        return pinyin;
    }
    public char getFirstChar() {
        return firstChar;
    }
    private char firstChar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String name;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Both objects need setPinyin called first; otherwise getPinyin returns null and this throws
     * NullPointerException.
     */
    @Override
    public int compareTo(ProvinceT another) {
        return getPinyin().compareTo(another.getPinyin());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ProvinceT) {
            return this.getId() == ((ProvinceT) o).getId();
        }

        // Arguments that are not ProvinceT fall back to Object identity.
        return super.equals(o);
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;

        // An empty pinyin makes substring(0, 1) throw. For example, "beijing" gives 'B' and "2abc"
        // gives '#'.
        String firstStr = pinyin.substring(0, 1);
        if (firstStr.matches("[A-Za-z]")) {
            this.firstChar = firstStr.toUpperCase().charAt(0);
        } else {
            this.firstChar = '#';
        }

    }

}
