/*
 * Extends Glide's AppGlideModule: e() supplies no RequestManagerFactory, and d() is left for
 * subclasses to return a set of classes.
 */
package b.c.a;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.module.AppGlideModule;

import java.util.Set;

public abstract class a extends AppGlideModule {
    public RequestManagerRetriever.RequestManagerFactory e() {
        return null;
    }
    public abstract Set<Class<?>> d();
}
