/*
 * Holds one entry of the message list, which is filled from JSON through the annotated fields and
 * the nested HealthPlan and HealthTip, from a locally scheduled health-plan tip through the
 * two-argument constructor, or by the step-counter factory. The mType string decides how the entry
 * behaves. getIntent compares it against the TYPE_ constants and builds the intent for that type,
 * reading only the fields that type uses. setHasNew swaps in a fixed text for problem-history
 * entries. getIntent clears the unread count of comment entries, so read the count before calling
 * it.
 */
package me.garsavio.matdoctor.Modules.MessageFlow.Data;

import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegListActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryTabActivity;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDocMsgListActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.matdoctor.Modules.CYAssist.CYAssistListActivity;
import me.garsavio.matdoctor.Modules.HealthPlan.HealthPlanPreviewActivity;
import me.garsavio.matdoctor.Modules.HealthPlan.HealthPlanTipsActivity;
import me.garsavio.matdoctor.Modules.ReplyBoard.ReplyBoardTabActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramTipActivity;
import me.garsavio.mediacenter.healthprogram.data.HealthPlanLocalPushManager;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.data.HealthProgramTip;
import me.garsavio.mediacenter.healthprogram.data.LocalHealthProgram;
import me.garsavio.model.app.NetworkConfig;

/**
 * Only mMessage, mHasNew and mUnreadCount change after construction, through setMessage, setHasNew
 * and getIntent.
 */
public class MessageFlow extends JSONableObject {

    @JSONDict(key = { "id" })
    private String mMessageId;
    @JSONDict(key = { "name" })
    private String mName;
    @JSONDict(key = { "time" } ) 
    private String mMessageTime;
    @JSONDict(key = { "clinic_no" } ) 
    private int mClinicNo;
    @JSONDict(key = { "doctor_name" } ) 
    private String mDoctorName;
    @JSONDict(key = { "msg" }) 
    private String mMessage;
    /**
     * Passed to the reply board when a COMMENT entry is opened, and reset to 0 at that point.
     */
    @JSONDict(key = { "new_comment_num" }) 
    private int mUnreadCount;
    @JSONDict(key = { "doctor_id" }) 
    private String mDoctorId;
    /**
     * Left false by the no-argument constructor; the local-push constructor sets it to true.
     */
    @JSONDict(key = { "has_new" })
    private boolean mHasNew;
    /**
     * Compared against the TYPE_ constants below; a value that matches none of them makes
     * getIntent return null.
     */
    @JSONDict(key = { "type" })
    private String mType;
    @JSONDict(key = { "date" })
    private String mShowTime;
    @JSONDict(key = { "image" })
    private String mMessageIcon;
    /**
     * getIntent reads this for HEALTH_PROGRAM and WEARABLE_MSG entries without a null check, so
     * those entries need a content object.
     */
    @JSONDict(key = { "content" })
    private HealthPlan mContent;
    @JSONDict(key = { "url" })
    private String mUrl;
    /**
     * Read only for WEARABLE_MSG entries; "data" and "report" choose which extras are sent, and
     * any other value gives no intent.
     */
    @JSONDict(key = { "item_type" })
    private String mItemType;

    /**
     * Values of mType; getIntent tests them in a fixed order, starting with the step counter.
     */
    public static final String TYPE_GARSAVIO_ZHUSHOU = "GARSAVIO_ZHUSHOU";
    public static final String TYPE_PROBLEM_HISTORY = "PROBLEM_HISTORY";
    public static final String TYPE_HEALTH_PROGRAM = "HEALTH_PROGRAM";
    public static final String TYPE_PHONE_PROBLEM = "INQUIRY_PROBLEM";
    public static final String TYPE_ADD_REG = "REGISTER_APPLY";
    public static final String TYPE_COMMENT = "COMMENT";
    public static final String TYPE_FOLLOWED_DOC = "FOLLOWED_DOCTOR";
    public static final String TYPE_WAP_PROGRAM = "WAP_PROGRAM";
    public static final String TYPE_LOCAL_PUSH = "FAKE_LOCAL_PUSH";
    public static final String TYPE_WEARABLE_MSG = "WEARABLE_MSG";
    public static final String TYPE_STEP_COUNTER = "TYPE_STEP_COUNTER";

    /**
     * Icon given to every step-counter entry.
     */
    private static final String STEP_ICON_URL = "http://media.example/media/images/2014/04/16/18ba8f9e53d9.png";
    
    /**
     * Builds an entry for a locally scheduled tip of a subscribed health program. The tip id
     * becomes the message id as a decimal string, so tip 42 gives "42", and getIntent later parses
     * it back to look up the program. mHasNew starts true so the entry shows as new.
     */
    public MessageFlow(LocalHealthProgram.HealthPlanTip tip, LocalHealthProgram program) {
        mMessage = tip.getPushMessage();
        mName = program.getTitle();
        mMessageId = tip.getTipId() + "";
        mHasNew = true;
        mType = TYPE_LOCAL_PUSH;
        
        // The time is the tip's push date, computed from the program's subscription date, in the
        // same pattern the step-counter factory uses, with the default locale and time zone.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mMessageTime = s.format(tip.getPushDate(program.getSubscribedDate()));
    }

    /**
     * Used when loading from JSON and by the step-counter factory; all fields start at Java
     * defaults.
     */
    public MessageFlow() {
    }

    /**
     * Nested content for health-program and wearable entries. getIntent reads the plan id and
     * subscription flag for the first, and the type id, title, index count and record count for
     * the second.
     */
    public static class HealthPlan extends JSONableObject {
        @JSONDict(key = { "index_num" })
        private int mIndexNum;
        @JSONDict(key = { "record_num" })
        private int mRecordNum;
        @JSONDict(key = { "type" })
        private String mType;
        @JSONDict(key = { "is_subscribe" })
        private boolean mSubscribed;
        @JSONDict(key = { "id" })
        private int mPlanId;
        @JSONDict(key = { "tip" }) 
        private HealthTip mTip;
        
        @JSONDict(key = { "type_id" }) 
        private int mTypeId;
        
        @JSONDict(key = { "title" }) 
        private String mTitle;
		public int getTypeId() {
			return mTypeId;
		}
		public void setTypeId(int mTypeId) {
			this.mTypeId = mTypeId;
		}
		public String getTitle() {
			return mTitle;
		}
		public void setTitle(String mTitle) {
			this.mTitle = mTitle;
		}
		public int getRecordNum() {
			return mRecordNum;
		}
		public void setRecordNum(int mRecordNum) {
			this.mRecordNum = mRecordNum;
		}
		public int getIndexNum() {
			return mIndexNum;
		}
		public void setIndexNum(int mIndexNum) {
			this.mIndexNum = mIndexNum;
		}
		public String getType() {
			return mType;
		}
		public boolean isSubscribed() {
			return mSubscribed;
		}
		public int getPlanId() {
			return mPlanId;
		}
		public HealthTip getTip() {
			return mTip;
		}

		/**
		 * Holds one tip's id, title, description, image and date, exposed only through getters.
		 */
		public static class HealthTip extends JSONableObject {
            @JSONDict(key = { "id" })
            private int mTipId;
            @JSONDict(key = { "title" })
            private String mTitle;
            @JSONDict(key = { "desc" })
            private String mDescription;
            @JSONDict(key = { "image" })
            private String mImageUrl;
            @JSONDict(key = { "date" })
            private int mDate;
            
			public int getDate() {
				return mDate;
			}
			public String getImageUrl() {
				return mImageUrl;
			}
			public String getDescription() {
				return mDescription;
			}
			public int getTipId() {
				return mTipId;
			}
			public String getTitle() {
				return mTitle;
			}
        }
    }

    public String getName() {
        return mName;
    }
    
    public void setMessage(String msg) {
        mMessage = msg;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getMessageTime() {
        return mMessageTime;
    }
    
    public String getMessageIcon() {
        return mMessageIcon;
    }
    
    public HealthPlan getContent() {
        return mContent;
    }
    public String getShowTime() {
        return mShowTime;
    }

    public String getDoctorId() {
        return mDoctorId;
    }
    
    public int getUnreadCount() {
        return mUnreadCount; 
    }
    
    public boolean hasNew() {
        return mHasNew;
    }

    /**
     * Clearing the flag on a PROBLEM_HISTORY entry replaces its message with a fixed prompt.
     * Setting the flag to true, or clearing it on any other type, leaves the message unchanged.
     */
    public void setHasNew(boolean hasNew) {
        mHasNew = hasNew;
        
        if (!mHasNew && TYPE_PROBLEM_HISTORY.equals(mType)) {
            mMessage = "查看我的图文、电话提问历史";
        }
    }

    public String getType() {
        return mType;
    }
    
    /**
     * Maps the entry's type to the screen it opens. It returns null for step-counter entries,
     * unknown types, a local push whose program is not found, and wearable entries whose item type
     * is neither "data" nor "report".
     */
    public Intent getIntent(Context context) {
        if (TYPE_STEP_COUNTER.equals(mType)) {
            return null;
        } else if (TYPE_GARSAVIO_ZHUSHOU.equals(mType)) {
            return NV.buildIntent(context, CYAssistListActivity.class);
        } else if (TYPE_PROBLEM_HISTORY.equals(mType)) {
            return NV.buildIntent(context, ProblemHistoryActivity600.class);
        } else if (TYPE_HEALTH_PROGRAM.equals(mType)) {
            Intent i = null;
            // Subscribed plans open the tips screen and unsubscribed ones the preview; both
            // receive the plan id as a string and the entry name.
            if (mContent.isSubscribed()) {
                i = NV.buildIntent(context, HealthPlanTipsActivity.class, "z0", mContent.getPlanId() + "", "d5", getName());
            } else {
                i = NV.buildIntent(context, HealthPlanPreviewActivity.class, "z0", mContent.getPlanId() + "", "d5", getName());
            }
            return i;
        } else if (TYPE_LOCAL_PUSH.equals(mType)) {
            // For local pushes the message id holds the tip id (see the constructor);
            // Integer.parseInt throws NumberFormatException if it is not a decimal integer.
            LocalHealthProgram program = HealthPlanLocalPushManager
                    .getInstance().getProgram(Integer.parseInt(mMessageId));
            if (program != null) {
                // Rebuilds a HealthProgram from the locally stored program, so the tip screen gets
                // the plan id, type, title and a tip that carries only its id.
                HealthProgram p = new HealthProgram();
                p.setId(program.getPlanId());
                p.setType(program.getPlanType());
                p.setTitle(program.getTitle());

                HealthProgramTip tip = new HealthProgramTip();
                tip.setId(Integer.parseInt(mMessageId));
                p.setTip(tip);
                // Built on the application context; it passes the title and a web address formed
                // from the online host, the plan id inserted as %d and the tip id string.
                Intent jumpIntent = NV
                        .buildIntent(
                                context.getApplicationContext(),
                                HealthProgramTipActivity.class,
                                "hp7",
                                p,
                                "z6",
                                p.getTitle(),
                                "z5",
                                String.format(
                                        "%s/webapp/health_program/%d/tip/%s/",
                                        NetworkConfig.getInstance(context)
                                                .onlineHost(),
                                        p.getId(), mMessageId));
                return jumpIntent;
            }
            return null;
        } else if (TYPE_ADD_REG.equals(mType)) {
            return NV.buildIntent(context, AddRegListActivity.class, "d5", mName);
        } else if (TYPE_PHONE_PROBLEM.equals(mType)) {
            return NV.buildIntent(context, ProblemHistoryTabActivity.class, "f0", ProblemHistoryTabActivity.TAB_PHONE_ASK);
        } else if (TYPE_COMMENT.equals(mType)) {
            // The count is read before it is zeroed, so the reply board gets the old value; a
            // second call on the same entry passes 0.
            int unreadCount = getUnreadCount();
            mUnreadCount = 0;
            return NV.buildIntent(context, ReplyBoardTabActivity.class, "reply_unread_count", unreadCount);
        } else if (TYPE_FOLLOWED_DOC.equals(mType)) {
            return NV.buildIntent(context, FamilyDocMsgListActivity.class, "f4", mDoctorId, "f5", mDoctorName, "f2", mClinicNo, "g8", mMessageIcon);
        } else if (TYPE_WAP_PROGRAM.equals(mType)) {
            return NV.buildIntent(context, CommonWebViewActivity40.class, "z5", mUrl, "z6", mName);
        } else if (TYPE_WEARABLE_MSG.equals(mType)) {
            // Both wearable branches build the intent from an action string instead of a class and
            // send the content's index and record counts; "data" also sends the type id and title.
            if("data".equals(mItemType)){
                return NV.buildIntent(context, "me.garsavio.GarsavioIntent.ACTION_WEAR_MAIN", "wear_type_id", mContent.getTypeId(),
                        "wear_type_name", mContent.getTitle(), "wear_type_index_num", mContent.getIndexNum(),
                        "wear_type_record_num", mContent.getRecordNum());
            }else if("report".equals(mItemType)){
                return NV.buildIntent(context, "me.garsavio.GarsavioIntent.ACTION_WEAR_MAIN", "wear_report_index_num", mContent.getIndexNum(),
                        "wear_report_record_num", mContent.getRecordNum());
            }
        }

        return null;
    }

    /**
     * Creates the step-counter entry with a fixed id, name and icon. The no-argument constructor
     * leaves mHasNew false, so the hasNew check below always passes: the message text is set and
     * the shown time becomes the current time.
     */
    public static MessageFlow retriveStepCounterMessageFlow(Context context) {
        long stepTime = 0;

        MessageFlow message = new MessageFlow();
        if (Calendar.getInstance().getTimeInMillis() < stepTime) {
            stepTime = stepTime - 24 * 3600 * 1000;
        }
        Date showTime = new Date(stepTime);
        message.mMessageIcon = STEP_ICON_URL;
        message.mMessageId = "111111"; // fake id
        message.mType = TYPE_STEP_COUNTER;
        message.mName = "每日5000步";
        
        if (!message.hasNew()) {
            message.setMessage("今天走了多少步呢？快来看看吧！");
            showTime = new Date();
        }
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        message.mMessageTime = s.format(showTime);

        // mShowTime is a display string, produced by TimeUtils.getDisplayedTimestamp2 from the
        // current time and showTime.
        message.mShowTime = TimeUtils.getDisplayedTimestamp2(System.currentTimeMillis(),  showTime.getTime());
        return message;
    }
}
