// Stand-in for the Socialize SDK's SocializeEntityLoader, written from this app's callers: the
// interface by which an app says whether it can open a shared entity, and opens it.
package com.socialize.ui;

import android.app.Activity;
import android.content.Context;

import com.socialize.entity.Entity;

public interface SocializeEntityLoader {

	boolean canLoad(Context context, Entity entity);

	void loadEntity(Activity context, Entity entity);
}
