/*
 * Plain holder for one referral-history entry: ref, name, mob, amt, time and remark, each a string
 * with its own getter and setter. Values are stored exactly as given, with no parsing or checks,
 * and each stays null until set.
 */
package com.dormevan;

public class Ref_His_Modal {
    private String ref;
    private String name;
    private String mob;
    private String amt;
    private String time;
    private String remark;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
