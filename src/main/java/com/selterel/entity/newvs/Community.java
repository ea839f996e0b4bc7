/*
 * Pairs a community code with its name, set through the constructor or the setters.
 */
package com.selterel.entity.newvs;

public class Community {
    private String shequcode;//社区编号
    private String shequname;//社区名称

    public String getShequcode() {
        return shequcode;
    }

    public void setShequcode(String shequcode) {
        this.shequcode = shequcode;
    }

    public String getShequname() {
        return shequname;
    }

    public void setShequname(String shequname) {
        this.shequname = shequname;
    }

    /**
     * As the only constructor, it removes Java's default no-argument one, so each instance needs
     * both values, and either may still be null.
     */
    public Community(String shequcode, String shequname) {
        this.shequcode = shequcode;
        this.shequname = shequname;
    }
}
