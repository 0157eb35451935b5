// Stand-in for the router library (com.chenenyu.router.Router): opens the activity whose @Route
// value is the path, found among the activities the app's manifest declares, and fills
// @InjectParam fields through the class's $$Router$$ParamInjector.
package com.chenenyu.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.chenenyu.router.annotation.Route;
import com.chenenyu.router.template.ParamInjector;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class Router {
    private static final String TAG = "Router";
    private static Configuration configuration;
    private static Map<String, Class<?>> routes;

    private Router() {
    }

    public static synchronized void initialize(Configuration config) {
        configuration = config;
        routes = null;
    }

    public static RouteRequest build(String path) {
        return new RouteRequest(path);
    }

    public static void injectParams(Object target) {
        String name = target.getClass().getName() + "$$Router$$ParamInjector";
        try {
            Class<?> cls = Class.forName(name, true, target.getClass().getClassLoader());
            ((ParamInjector) cls.newInstance()).inject(target);
        } catch (ClassNotFoundException e) {
            debug("no injector " + name);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + name, e);
        }
    }

    private static synchronized Class<?> find(Context context, String path) {
        if (routes == null) {
            Map<String, Class<?>> map = new HashMap<>();
            String pkg = context.getPackageName();
            try {
                ActivityInfo[] activities = context.getPackageManager()
                        .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
                for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                    String name = info.name.startsWith(".") ? pkg + info.name : info.name;
                    try {
                        Class<?> cls = Class.forName(name, false, context.getClassLoader());
                        Route route = cls.getAnnotation(Route.class);
                        if (route != null) {
                            map.put(route.value(), cls);
                        }
                    } catch (ClassNotFoundException | LinkageError e) {
                        debug("skipped " + name + ": " + e);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            routes = map;
        }
        return routes.get(path);
    }

    private static void debug(String msg) {
        if (configuration != null && configuration.debuggable) {
            Log.d(TAG, msg);
        }
    }

    /** A route being built: the path and the extras it carries. */
    public static final class RouteRequest {
        private final String path;
        private final Bundle extras = new Bundle();

        RouteRequest(String path) {
            this.path = path;
        }

        public RouteRequest with(String key, Object value) {
            if (value == null || value instanceof String) {
                extras.putString(key, (String) value);
            } else if (value instanceof Parcelable) {
                extras.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                extras.putSerializable(key, (Serializable) value);
            } else {
                throw new IllegalArgumentException(key + ": " + value.getClass().getName() + " cannot travel in an Intent");
            }
            return this;
        }

        public void go(Context context) {
            Class<?> target = find(context, path);
            if (target == null) {
                Log.w(TAG, "no activity has @Route(\"" + path + "\")");
                return;
            }
            Intent intent = new Intent(context, target).putExtras(extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
