/*
 * JSON-mapped subscribed plan as held in HealthPlanLocalPushManager's cache: an id, a type, a
 * title, a subscribe date and a list of push tips. Each tip's push time is the subscribe date plus
 * its day offset. A tip can build the Intent that opens its screen, looking up its owning plan
 * through the manager singleton.
 */
package me.garsavio.mediacenter.healthprogram.data;

import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.mediacenter.healthprogram.HealthProgramTipActivity;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightPushRankingActivity;
import me.garsavio.model.app.NetworkConfig;

public class LocalHealthProgram extends JSONableObject {

	/**
	 * One scheduled push inside a plan. Its id is what the manager's lookups match on.
	 */
	public static class HealthPlanTip extends JSONableObject {
		
		@JSONDict(key = "id")
		private int mTipId;
		
		// 订制成功的时间开始后，第mOffsetDays天推送
		@JSONDict(key = "offset_day")
		private int mOffsetDays;
		
		@JSONDict(key = "push_message")
		private String mPushMessage;

		/**
		 * Parses the given date in the "yyyy-MM-dd HH:mm:ss" pattern and adds the offset days. An
		 * unparseable or null input returns null.
		 */
		public Date getPushDate(String date) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date tipDate = null;
			
			try {
				tipDate = f.parse(date);
				// Day overflow rolls into the next month. Example: day 30 plus an offset of 3
				// lands three days after the 30th.
				tipDate.setDate(tipDate.getDate() + getOffsetDays());
			} catch (Exception e) {
				tipDate = null;
			}

			return tipDate;
		}
		
		public int getTipId() {
			return mTipId;
		}

		public void setTipId(int tipId) {
			this.mTipId = tipId;
		}

		public int getOffsetDays() {
			return mOffsetDays;
		}

		public void setOffsetDays(int offsetDays) {
			this.mOffsetDays = offsetDays;
		}

		public String getPushMessage() {
			return mPushMessage;
		}

		public void setPushMessage(String pushMessage) {
			this.mPushMessage = pushMessage;
		}
		
		public Intent getIntent(Context ctx) {
				Intent intent = null;
				// The owning program is found by tip id from the manager's cache. If no program
				// holds this tip, there is no Intent.
				LocalHealthProgram program = HealthPlanLocalPushManager.getInstance().getProgram(getTipId());
				if(program == null) {
					return null;
				}else if(program.getPlanType().equals(HealthProgram.Consts.TYPE_JIANFEI)) {
					// jianfei
					intent = NV.buildIntent(ctx.getApplicationContext(), 
							LoseWeightPushRankingActivity.class, 
							"hp5", program.getPlanId(),
							"hp6", getTipId()
							);
				}else if(program.getPlanType().equals(HealthProgram.Consts.TYPE_YUER)) {
					// Builds a minimal program with only id, type, title and a tip carrying just
					// its id. These are what the tip screen receives.
					HealthProgram healthProgram = new HealthProgram();
					healthProgram.setId(program.getPlanId());
					healthProgram.setType(HealthProgram.Consts.TYPE_YUER);
					healthProgram.setTitle(program.getTitle());
					
					HealthProgramTip tip = new HealthProgramTip();
					tip.setId(getTipId());
					
					healthProgram.setTip(tip);
					
					//yuer
					intent = NV.buildIntent(ctx.getApplicationContext(), 
							HealthProgramTipActivity.class, 
							"hp7", healthProgram,
							"z6", healthProgram.getTitle(),
							"z5", String.format("%s/webapp/health_program/%d/tip/%d/", 
									NetworkConfig.getInstance(ctx).onlineHost(), 
									healthProgram.getId(), getTipId())
							);
					intent.setAction("me.garsavio.GarsavioApp.ACTION_FROM_PULL");
				}else {
					// Plan types other than "jianfei" and "yuer" produce no Intent.
					intent = null;
				}
			return intent;
		}
	}

	@JSONDict(key = "title")
	private String mTitle;

	@JSONDict(key = "id")
	private int mPlanId;

	@JSONDict(key = "type")
	private String mPlanType;
	
	/**
	 * Must follow "yyyy-MM-dd HH:mm:ss". The manager skips the tips of any plan whose date does
	 * not parse.
	 */
	@JSONDict(key = "subscribe_date")
	private String mSubscribedDate;
	
	/**
	 * May be null. Every lookup in the manager skips plans without a list.
	 */
	@JSONDict(key = "message_list")
	private ArrayList<HealthPlanTip> mTipsList;

	public int getPlanId() {
		return mPlanId;
	}

	public void setPlanId(int mPlanId) {
		this.mPlanId = mPlanId;
	}

	public String getPlanType() {
		return mPlanType;
	}

	public void setPlanType(String planType) {
		this.mPlanType = planType;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public ArrayList<HealthPlanTip> getTipsList() {
		return mTipsList;
	}

	public void setTipsList(ArrayList<HealthPlanTip> tipsList) {
		this.mTipsList = tipsList;
	}

	public String getSubscribedDate() {
		return mSubscribedDate;
	}

	public void setSubscribedDate(String mSubscribedDate) {
		this.mSubscribedDate = mSubscribedDate;
	}
}
