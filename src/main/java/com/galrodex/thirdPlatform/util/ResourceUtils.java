/*
 * Finds a string resource by name at run time through Resources.getIdentifier, in the context's
 * own package.
 */
package com.galrodex.thirdPlatform.util;

import android.content.Context;

public class ResourceUtils {
    /** The id of the string resource of that name in the context's package, 0 when there is none. */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
