/*
 * Extends the persisted user with the guardian and monitored-object lists from a login, and
 * applies a login result to the shared singleton. getMatUser makes sure sUser is a MatUser;
 * creating one also installs a main-looper sHandler. setLoginResult either applies the result at
 * once (sync true) or packs it into a Message for that handler, which calls back with sync true on
 * the main thread. Applying a result copies fields into sUser through its persisting setters and
 * ends with setIsLoggedIn(true).
 */
package me.garsavio.model.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.model.network.weboperations.GuardianOperation;
import me.garsavio.model.network.weboperations.LoginOperation;
import me.garsavio.model.network.weboperations.MatLoginOperation;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;

public class MatUser extends User{

	/**
	 * Hides User.getUser, so calling getUser on this class yields a MatUser and replaces a plain
	 * User singleton if one exists.
	 */
	public static User getUser(Context context){
		return getMatUser(context);
	}
	
	private MatUser(Context context) {
		super(context);
		// The handler runs on the main looper, so posted results are applied on the UI thread. It
		// is stored in the static sHandler, so each new MatUser replaces the previous handler.
		// msg.obj is the two-slot array built by setLoginResult; when the two-argument overload
		// posts, slot 1 is null and the call below routes back to that overload.
		sHandler = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				Object[] results = (Object[])msg.obj;
				MatLoginOperation.MatLoginResult matResult = (MatLoginOperation.MatLoginResult)results[0];
				LoginOperation.LoginResult result = (LoginOperation.LoginResult)results[1];
				MatUser.this.setLoginResult(matResult , result ,true);
				super.handleMessage(msg);
			}
		}; 
		
	}

	
	private ArrayList<GuardianOperation.Guardian> mGuardians = new ArrayList<GuardianOperation.Guardian>();
	private ArrayList<MatMonitoredObjectOperation.MATMonitoredObject> mObjects = new ArrayList<MatMonitoredObjectOperation.MATMonitoredObject>();
	
	public static MatUser getMatUser(Context context){
		// A plain User made earlier by User.getUser fails the instanceof test and is replaced; the
		// new instance reloads its persisted fields from preferences in the User constructor.
		if(sUser == null || !(sUser instanceof MatUser)){
			sUser = new MatUser(context);
		}
		return (MatUser)sUser;
	}
	
	public ArrayList<GuardianOperation.Guardian> getGuardians(){
		return mGuardians;
	}
	
	public void setGuardians(ArrayList<GuardianOperation.Guardian> guardians){
		mGuardians = guardians;
	}

	public ArrayList<MatMonitoredObjectOperation.MATMonitoredObject> getObjects() {
		return mObjects;
	}

	public void setObjects(ArrayList<MatMonitoredObjectOperation.MATMonitoredObject> objects) {
		mObjects = objects;
	}
	
	/**
	 * Linear scan that returns the first object whose objectID matches, or null when none matches
	 * or the list is empty.
	 */
	public MatMonitoredObjectOperation.MATMonitoredObject getObjectByID(int objectID){
		
		MatMonitoredObjectOperation.MATMonitoredObject object = null;
		for(MatMonitoredObjectOperation.MATMonitoredObject o : mObjects){
			if(o.objectID == objectID){
				object = o;
				break;
			}
		}
		return object;
		
	}
	
	/**
	 * A null LoginResult falls through to the two-argument overload. Otherwise the bind-phone flag
	 * and cookie come from LoginResult and everything else from MatLoginResult.
	 */
	public void setLoginResult(MatLoginOperation.MatLoginResult matResult, LoginOperation.LoginResult result, boolean sync){
		if(result == null){
			setLoginResult(matResult  , sync);
		}else{
			if (sync) {
				mImage = matResult.image;
				mDisplayName = matResult.displayName;
				mHasBindPhone = result.mHasBindPhone;
				// An empty cookie in the result keeps the cookie already stored rather than
				// clearing it.
				if (!TextUtils.isEmpty(result.cookie)) {
					sUser.setCookie(result.cookie);
				}
				sUser.setToken(matResult.token);
				if(sUser instanceof MatUser){
					((MatUser)sUser).setGuardians( matResult.guardians);
					((MatUser)sUser).setObjects(matResult.monitoredObjects);
				}
				sUser.setUsername(matResult.username);
				sUser.setPhoneNo(matResult.phoneNo);
				// Must come after the direct field assignments above, because mImage and
				// mDisplayName are only written to preferences by the full save inside
				// setIsLoggedIn(true).
				sUser.setIsLoggedIn(true);
				if (hasProblemOperationToday()) {
					SV.startService(mContext, "replies_pull");
				}
			}else{

				// Asynchronous path: the handler installed by the constructor applies the result
				// later with sync true.
				Message msg = new Message();
				Object[] os = new Object[2];
				os[0] = matResult;
				os[1] = result;
				msg.obj = os;
				sHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Used when only the MatLoginResult is available: the bind-phone flag is forced true and the
	 * stored cookie is left unchanged.
	 */
	public void setLoginResult(MatLoginOperation.MatLoginResult matResult, boolean sync){
			if (sync) {
				mImage = matResult.image;
				mDisplayName = matResult.displayName;
				mHasBindPhone = true;
				sUser.setToken(matResult.token);
				if(sUser instanceof MatUser){
					((MatUser)sUser).setGuardians( matResult.guardians);
					((MatUser)sUser).setObjects(matResult.monitoredObjects);
				}
				sUser.setUsername(matResult.username);
				sUser.setPhoneNo(matResult.phoneNo);
				sUser.setIsLoggedIn(true);
				if (hasProblemOperationToday()) {
					SV.startService(mContext, "replies_pull");
				}
			}else{

				Message msg = new Message();
				Object[] os = new Object[2];
				os[0] = matResult;
				msg.obj = os;
				sHandler.sendMessage(msg);
			}
	}
	
}
