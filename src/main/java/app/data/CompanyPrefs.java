/*
 * Keeps ten values in a private SharedPreferences file named "LANNOREN" and reads them back one
 * key at a time. Every write goes through the single editor opened in the constructor, and commit
 * writes it synchronously on the calling thread. A getter returns 0 or the empty string when its
 * key has never been saved. clearKeepCompany resets every field except COMPANY.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

public final class CompanyPrefs {
    public final SharedPreferences prefs;
    /**
     * One editor serves every write, so any edit left pending on it is written by whichever commit
     * runs next.
     */
    public final SharedPreferences.Editor editor;

    public CompanyPrefs(Context context) {

        prefs = context.getSharedPreferences("LANNOREN", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.commit();
    }
    public Integer getInstall() {
        return prefs.getInt("INSTALL",0);
    }

    public Integer getMasComId() {
        return prefs.getInt("MAS_COM_ID",0);
    }

    public Integer getModUser() {
        return prefs.getInt("MOD_USER",0);
    }

    public String getEmail() {
        return prefs.getString("EMAIL", "");
    }

    public String getCompany() {
        return prefs.getString("COMPANY", "");
    }

    public String getAddress() {
        return prefs.getString("ADDRESS", "");
    }

    public String getPhone() {
        return prefs.getString("PHONE", "");
    }

    public String getSlogan() {
        return prefs.getString("SLOGAN", "");
    }

    public String getWebsite() {
        return prefs.getString("WEBSITE", "");
    }
    public String getWhatsapp() {
        return prefs.getString("WHATSAPP", "");
    }
    public void save(Integer install, Integer masComId, Integer modUser,
                     String email, String company, String address, String phone,
                     String slogan, String website, String whatsapp) {
        // putInt takes an int, so a null install, masComId or modUser throws NullPointerException
        // when it is unboxed, before anything is committed.
        editor.putInt("INSTALL", install);
        editor.putInt("MAS_COM_ID", masComId);
        editor.putInt("MOD_USER", modUser);
        editor.putString("EMAIL", email);
        editor.putString("COMPANY", company);
        editor.putString("ADDRESS", address);
        editor.putString("PHONE", phone);
        editor.putString("SLOGAN", slogan);
        editor.putString("WEBSITE", website);
        editor.putString("WHATSAPP", whatsapp);
        editor.commit();
    }

    public void clearKeepCompany() {
        // This value must be read before the commit below, because that commit wipes it from the
        // file.
        String company = prefs.getString("COMPANY", "");
        // On commit the clear is applied before the puts, so the ten keys below are kept and any
        // other key in the file is removed. For example, COMPANY "X" with INSTALL 5 becomes
        // COMPANY "X" with INSTALL 0.
        editor.clear();
        editor.putInt("INSTALL", 0);
        editor.putInt("MAS_COM_ID", 0);
        editor.putInt("MOD_USER", 0);
        editor.putString("EMAIL", "");
        editor.putString("COMPANY", company);
        editor.putString("ADDRESS", "");
        editor.putString("PHONE", "");
        editor.putString("SLOGAN", "");
        editor.putString("WEBSITE", "");
        editor.putString("WHATSAPP", "");
        editor.commit();
    }
}
