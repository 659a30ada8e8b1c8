/*
 * Holds one index entry as three values fixed at construction, since the class has no setters;
 * toString renders all three fields.
 */
package com.mivato.message.contact.bean;

/**
 * 控件的滑动状态
 */
public class SiderViewSatus {
    private String letter;//索引值
    private int position;//索引值对应的item的位置
    private boolean flag;//是否可用

    /**
     * Arguments are stored as given with no validation, so a null letter or a negative position is
     * kept.
     */
    public SiderViewSatus(String letter, int position, boolean flag) {
        this.letter = letter;
        this.position = position;
        this.flag = flag;
    }

    public String getLetter() {
        return letter;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public String toString() {
        return "SiderViewSatus{" +
                "letter='" + letter + '\'' +
                ", position=" + position +
                ", flag=" + flag +
                '}';
    }
}
