// Stands in for the shared library: the kinds of news pushed to a customer's page.
package com.crm.rely.backend.core.constant;

public class NewsConstants {

    public static final String CUSTOM_NOTICE_READE = "CUSTOM_NOTICE_READE";
    public static final String NEWS_CUSTOM_APPROVE_ACTIVITY = "NEWS_CUSTOM_APPROVE_ACTIVITY";
}
