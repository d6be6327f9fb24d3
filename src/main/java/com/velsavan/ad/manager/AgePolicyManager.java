package com.velsavan.ad.manager;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the user's birthday (picked in the birthday selector screens) in the ad preferences and
 * says which partners may serve this user while the age policy is checked: until the birthday is
 * known none may; a user under 13 gets only the networks certified for children's ads.
 */
public class AgePolicyManager {
    private static final String KEY_USER_BIRTHDAY = "com.zenad.store.userbirthday";
    private static final int CHILD_AGE_LIMIT = 13;
    private static final Set<String> CHILD_COMPLIANT_PARTNERS = new HashSet<>(Arrays.asList(
            "admob", "applovin", "applovinMax", "unity", "ironSource", "chartboost", "vungle"));

    private final SharedPreferences prefs;

    public AgePolicyManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isUserBirthdaySet() {
        return prefs.contains(KEY_USER_BIRTHDAY);
    }

    public void setUserBirthday(Date birthday) {
        prefs.edit().putLong(KEY_USER_BIRTHDAY, birthday.getTime()).commit();
    }

    /**
     * The stored birthday, or today when none is stored yet.
     */
    public Date getUserBirthday() {
        if (!isUserBirthdaySet()) {
            return new Date();
        }
        return new Date(prefs.getLong(KEY_USER_BIRTHDAY, 0));
    }

    /**
     * Full years between the birthday and today, -1 when no birthday is stored.
     */
    public int getUserAge() {
        if (!isUserBirthdaySet()) {
            return -1;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(getUserBirthday());
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public boolean isPartnerComplyAge(String partner) {
        int age = getUserAge();
        if (age < 0) {
            return false;
        }
        if (age >= CHILD_AGE_LIMIT) {
            return true;
        }
        return CHILD_COMPLIANT_PARTNERS.contains(partner);
    }
}
