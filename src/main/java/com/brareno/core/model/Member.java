/*
 * Member profile that extends BasicMember with email, auth flags, recent app, login and message
 * dates, feeling text and a map of extra info. clone builds the copy by walking the declared
 * fields of Member and then BasicMember with reflection, copying every value except extraInfos and
 * serialVersionUID. Date fields get new Date objects, and other references are shared. In the
 * copy, extraInfos is a read-only view over the same map, so later changes to the original map
 * show through it.
 */
package com.brareno.core.model;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class Member extends BasicMember implements Cloneable {
    private static final long serialVersionUID = 8787167787090486601L;

    private String email;
    private YN isEmailAuth;
    private int recentAppId;
    private Date recentLoginDt;
    private Date lastMsgDt;
    private YN adultAuthYn;
    private Date adultAuthDt;
    private String recentAppTitle;

    private Map<String, String> extraInfos;
    private YN anonymousYn;
    private String feeling;

    public Member() {
    }

    /**
     * Copies the declared fields via reflection; extraInfos is shared as an unmodifiable view.
     */
    @Override
    public Member clone() {
        // Built with the plain constructor instead of super.clone(), so every field has to be
        // copied by setField.
        Member newobj = new Member();

        // Set before setField runs; setField skips extraInfos, so this view is not overwritten. If
        // extraInfos is null, the copy's map stays null.
        if (this.extraInfos != null) {
            newobj.extraInfos = Collections.unmodifiableMap(this.extraInfos);
        }

        // Copies Member's own fields, then the inherited memberId, nickname and profileImgUrl,
        // because getDeclaredFields on Member does not return fields of its superclass.
        setField(Member.class, newobj);
        setField(BasicMember.class, newobj);

        return newobj;
    }

    /**
     * Copies each declared field of c from this object to newobj, skipping the two names below. A
     * non-null Date is copied by its millisecond value, so changing it in one object leaves the
     * other alone; every other value is assigned as is. When get or set throws, the failure is
     * logged under tag pplus, that field keeps its default in the copy, and the loop goes on.
     */
    private void setField(Class c, Member newobj) {
        for (Field f : c.getDeclaredFields()) {
            // 변수 이름이 extraInfos or serialVersionUID인 경우는 skip!!
            if (!(f.getName().equals("extraInfos") || f.getName().equals("serialVersionUID"))) {
                try {
                    if (f.getType().equals(Date.class) && (Date) f.get(this) != null) {
                        f.set(newobj, new Date(((Date) f.get(this)).getTime()));
                    } else {
                        f.set(newobj, f.get(this));
                    }
                } catch (Exception e) {
                    Log.w("pplus", "set member field in clone failed:", e);
                }
            }
        }
    }

    public Date getAdultAuthDt() {
        return adultAuthDt;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    public YN getAnonymousYn() {
        return anonymousYn;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the stored map itself; on a clone this is the unmodifiable view, so calling put on
     * it throws UnsupportedOperationException.
     */
    public Map<String, String> getExtraInfos() {
        return extraInfos;
    }

    public String getFeeling() {
        return feeling;
    }

    public YN getIsEmailAuth() {
        return isEmailAuth;
    }

    public Date getLastMsgDt() {
        return lastMsgDt;
    }

    public int getRecentAppId() {
        return recentAppId;
    }

    public String getRecentAppTitle() {
        return recentAppTitle;
    }

    public Date getRecentLoginDt() {
        return recentLoginDt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtraInfos(Map<String, String> extraInfos) {
        this.extraInfos = extraInfos;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    @Override
    public String toString() {
        return "Member [email=" + email + ", isEmailAuth=" + isEmailAuth + ", recentAppId="
                        + recentAppId + ", lastMsgDt=" + lastMsgDt + ", adultAuthYn=" + adultAuthYn
                        + ", recentAppTitle=" + recentAppTitle + ", recentLoginDt=" + recentLoginDt
                        + ", adultAuthDt=" + adultAuthDt + ", feeling=" + feeling + ", extraInfos="
                        + extraInfos + ", anonymousYn=" + anonymousYn + "]";
    }
}
