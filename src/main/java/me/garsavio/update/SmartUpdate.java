/*
 * Abstract update checker whose concrete class is looked up at runtime by its fully qualified name
 * through getUpdateUtility.
 */
package me.garsavio.update;

import android.content.Context;

public abstract class SmartUpdate {
    public interface OnNormalUpdateListner {
        void onNormalUpdate();
    }

    public abstract void checkForUpdate(Context context, boolean isShowNotification,
                                        OnNormalUpdateListner listner);

    @SuppressWarnings("unchecked")
	public static Class<SmartUpdate> getUpdateUtility(String className) {
        try {
            Class<SmartUpdate> superClass = SmartUpdate.class;
            Class<?> clazz = Class.forName(className);
            if (superClass.isAssignableFrom(clazz)) {
                return (Class<SmartUpdate>) clazz;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
