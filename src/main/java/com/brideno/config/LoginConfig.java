/*
 * Static switches that tell the login and sign-up screens which fields to require. The two
 * password rules depend on the data source and app id from LVATabUtilities, and the other four are
 * fixed.
 */
package com.brideno.config;

import com.brideno.core.LVATabUtilities;

public class LoginConfig {

    public static boolean passwordRequiredForLogin(){

        // matches() needs the whole data source to equal one of the two alternatives, so a value
        // that merely contains one returns false.
        if (LVATabUtilities.getDataSource().matches("Pivotshare|VidApp")){
            return true;
        }
        else{
            return false;
        }
    }

    public static boolean passwordRequiredForCreateAccount(){

        if (LVATabUtilities.getAppId().equals("freshbodyfitmind")){
            return true;
        }
        else{
            return false;
        }
    }

    public static boolean emailRequiredForCreateAccount(){
        return true;
    }

    public static boolean emailRequiredForLogin(){
        return true;
    }

    public static boolean nameRequiredForCreateAccount(){
        return true;
    }

    public static boolean nameRequiredForLogin(){
        return false;
    }

}
