/*
 * Response listing sign-in sites, each a SiteName paired with a SiteCord string.
 */
package com.example.longunion.Model;

import java.util.List;

public class ResponseGetSignInSite extends ResponseBase{

    public List<SignInSiteInfoBean> SignInSiteInfo;

    public static class SignInSiteInfoBean {

        public String SiteName;
        public String SiteCord;
    }
}
