/*
 * Stand-in for xUtils 2's ViewUtils: fills the fields annotated @ViewInject(id) by reflection,
 * private fields too, walking up the superclasses until an android.* or java.* class. A view that
 * is not found (or does not fit the field's type) leaves the field as it was.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View root) {
		Class<?> type = handler.getClass();
		while (type != null && !type.getName().startsWith("android.")
				&& !type.getName().startsWith("java.")) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.value());
				if (view != null && field.getType().isInstance(view)) {
					try {
						field.setAccessible(true);
						field.set(handler, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			type = type.getSuperclass();
		}
	}
}
