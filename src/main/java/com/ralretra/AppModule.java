/*
 * Holds the application instance that ContextFactory returns as the Context.
 */
package com.ralretra;

public class AppModule {
    final VippieApplication application;

    public AppModule(VippieApplication application) {
        this.application = application;
    }
}
