// Stand-in for the router library's ParamInjector (com.chenenyu.router): implemented by the
// committed *$$Router$$ParamInjector classes, run by Router.injectParams.
package com.chenenyu.router.template;

public interface ParamInjector {
    void inject(Object target);
}
