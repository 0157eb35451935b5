/*
 * Reads the cookie list stored under "COOKIE_KEY" in Hawk and applies it in one of two ways:
 * appended to a URL as query parameters, or written into the WebView CookieManager for a URL. The
 * two sync methods differ only in where the domain attribute comes from, each cookie or the
 * caller. Both do nothing when the list or the URL is empty. Both persist the cookies at the end,
 * using CookieSyncManager below Lollipop and flush from Lollipop on.
 */
package com.renronix.driver.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.orhanobut.hawk.Hawk;
import com.renronix.driver.entity.comm.CookieInfo;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.StrUtils;

import java.util.List;

/**
 * 描述:CookieHelper
 */
public class CookieHelper {

    // 获取本地cookie字符串
    public static String getCookieUrl(String url) {
        List<CookieInfo> cookies = Hawk.get("COOKIE_KEY", null);
        // With no stored cookies or an empty URL, the URL is returned unchanged.
        if (ArrayUtils.isEmpty(cookies) || StrUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sBuilder = new StringBuilder(url);
        try {
            // The separator is "&" if the URL already has a query, otherwise "?"; for example
            // "a?x=1" with cookie k=v becomes "a?x=1&k=v".
            sBuilder.append(url.contains("?") ? "&" : "?");
            for (CookieInfo cookie : cookies) {
                sBuilder.append(cookie.getKey()).append("=").append(cookie.getValue()).append("&");
            }
            // This removes the last "&" left by the loop. If an exception occurs partway, this
            // step is skipped and the partly built string is returned.
            sBuilder.setLength(sBuilder.length() - 1);
        } catch (Exception e) {
            // No handling
        }
        return sBuilder.toString();
    }

    // 同步相关cookie信息
    public static void syncCookies(Context context, String url) {
        // 获取本地cookie列表
        List<CookieInfo> oldCookies = Hawk.get("COOKIE_KEY", null);
        if (ArrayUtils.isEmpty(oldCookies) || StrUtils.isEmpty(url)) {
            return;
        }

        // 初始化cookies
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the sync manager must be created before CookieManager is used and
            // before sync() is called at the end.
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        StringBuilder sBuilder = new StringBuilder();
        for (CookieInfo cookie : oldCookies) {
            // Cookies with an empty key or the literal key "null" are not written.
            if (StrUtils.isEmpty(cookie.getKey()) || TextUtils.equals("null", cookie.getKey())) {
                continue;
            }
            // The builder is reused, so it is reset for each cookie, which then yields a string
            // such as "k=v;domain=d;path=/".
            sBuilder.setLength(0);
            sBuilder.append(String.format("%s=%s", cookie.getKey(), cookie.getValue()));
            sBuilder.append(String.format(";domain=%s", cookie.getDomain()));
            sBuilder.append(String.format(";path=%s", "/"));
            String cookieString = sBuilder.toString();
            // Each call stores one cookie for the URL; path "/" makes it apply to every path on
            // that domain.
            cookieManager.setCookie(url, cookieString);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // This writes the cookies to persistent storage so they survive after this call,
            // through sync below Lollipop and flush from Lollipop on.
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    // 同步相关cookie信息，对于host则采用domain
    public static void syncCookiesWithDomain(Context context, String url, String domain) {
        // 获取本地cookie列表
        List<CookieInfo> oldCookies = Hawk.get("COOKIE_KEY", null);
        if (ArrayUtils.isEmpty(oldCookies) || StrUtils.isEmpty(url)) {
            return;
        }
        // 初始化cookies
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        StringBuilder sBuilder = new StringBuilder();
        for (CookieInfo cookie : oldCookies) {
            if (StrUtils.isEmpty(cookie.getKey()) || TextUtils.equals("null", cookie.getKey())) {
                continue;
            }
            sBuilder.setLength(0);
            sBuilder.append(String.format("%s=%s", cookie.getKey(), cookie.getValue()));
            // This matches syncCookies, except that every cookie gets the caller's domain instead
            // of its own.
            sBuilder.append(String.format(";domain=%s", domain));
            sBuilder.append(String.format(";path=%s", "/"));
            String cookieString = sBuilder.toString();
            cookieManager.setCookie(url, cookieString);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }
}
