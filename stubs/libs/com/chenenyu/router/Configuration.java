// Stand-in for the router library's Configuration (com.chenenyu.router): the settings handed to
// Router.initialize.
package com.chenenyu.router;

/**
 * Settings for Router; the Router shown here reads only the debuggable flag and never the
 * registered modules.
 */
public class Configuration {
    final boolean debuggable;
    final String[] modules;

    private Configuration(boolean debuggable, String[] modules) {
        this.debuggable = debuggable;
        this.modules = modules;
    }

    public static class Builder {
        private boolean debuggable;
        private String[] modules = new String[0];

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder registerModules(String... modules) {
            this.modules = modules;
            return this;
        }

        public Configuration build() {
            return new Configuration(debuggable, modules);
        }
    }
}
