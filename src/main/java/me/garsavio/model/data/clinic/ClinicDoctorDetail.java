/*
 * Describes a clinic doctor's profile as returned in JSON. Scalar fields hold identity, clinic,
 * recommendation and follow data. Nested static classes model the per-service ratings, three
 * priced services, a family-doctor service with weekly and monthly prices, and a star rating. The
 * data flows only one way, from JSON into these public fields, and no method computes anything.
 */
package me.garsavio.model.data.clinic;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.PhoneHour;

public class ClinicDoctorDetail extends JSONableObject {
	@JSONDict(key = "id")
	public String mDoctorId;

	@JSONDict(key = "image")
	public String mAvatar;

	@JSONDict(key = "hospital")
	public String mHospital = "";

	@JSONDict(key = "name")
	public String mDoctorName = "";

	@JSONDict(key = "department")
	public String mDepartment = "";

	@JSONDict(key = "doc_title")
	public String mDoctorTitle = "";

	@JSONDict(key = "promotion")
	public String mPromotion;

	@JSONDict(key = "level_title")
	public String mLevelTitle;

	/**
	 * Lists two keys, so either clinic or clinic_name can supply this value.
	 */
	@JSONDict(key = {"clinic", "clinic_name"})
	public String mClinicName = "";

	@JSONDict(key = "clinic_no")
	public int mClinicNo;

	@JSONDict(key = "welcome")
	public String mWelcomeText;

	@JSONDict(key = "good_at")
	public String mGoodAt;

	/**
	 * Filled from resume_desc, despite the field name.
	 */
	@JSONDict(key = "resume_desc")
	public String mPromise;

	/**
	 * The index array holds one ServiceRating per rated aspect of the service.
	 */
	@JSONDict(key = "index")
	public ArrayList<ServiceRating> mServiceRatings;

	/**
	 * The telephone, registration and graph services share the ClinicService shape with flat int
	 * prices. The family doctor service below uses HomeDocService instead, because its price is an
	 * object.
	 */
	@JSONDict(key = "telephone")
	public ClinicService mTelephoneService;

	@JSONDict(key = "add_hsp_reg")
	public ClinicService mAddRegService;

	@JSONDict(key = "graph")
	public ClinicService mGraphService;

	@JSONDict(key = "family_doc")
	public HomeDocService mHomeDocService;

	/**
	 * Starts as an empty list, so it is non-null even before any parsing.
	 */
	@JSONDict(key = "inquiry_hour")
	public ArrayList<PhoneHour> mClinicHours = new ArrayList<>();

	@JSONDict(key = "duration")
	public int mDuration;

	@JSONDict(key = "recommend_hint")
	public String mRecommendHint;

	/**
	 * The trend is a boolean, while the rate beside it is kept as a string.
	 */
	@JSONDict(key = "recommend_trend")
	public boolean mRecommendTrend;

	@JSONDict(key = "recommend_rate")
	public String mRecommendRate;

	@JSONDict(key = "reply_num")
	public String mReplyNum;

	/**
	 * Fans count is an int, whereas reply_num above is a string.
	 */
	@JSONDict(key = "fans_count")
	public int mFansCount;

	@JSONDict(key = "is_registerable")
	public boolean mIsRegisterable;

	@JSONDict(key = "has_followed")
	public boolean mHasFollowed;

	@JSONDict(key = "title")
	public String mTitle;

	/*
	==========    定义一些内部类     ==========
	 */

	public static class ServiceRating extends JSONableObject {
		/*
			{"hint":"平均在半天内回复","name":"快速回复","rate":5,"trend":true}
		*/
		@JSONDict(key = "hint")
		public String ratingHint;

		@JSONDict(key = "name")
		public String ratingName;

		/**
		 * The rate is an int here, unlike the doctor-level recommend_rate string.
		 */
		@JSONDict(key = "rate")
		public int recommendRate;

		@JSONDict(key = "trend")
		public boolean trend;
	}

	/**
	 * Prices are ints, while the purchase count and rate are strings. The rate starts empty.
	 */
	public static class ClinicService extends JSONableObject {
		@JSONDict(key = "volunteer_info")
		public VolunteerInfo mVolunteerInfo;

		@JSONDict(key = "price")
		public int mPrice;

		@JSONDict(key = "vip_price")
		public int mVipPrice;

		@JSONDict(key = "purchase_num")
		public String mPurchaseNum;

		@JSONDict(key = "rate")
		public String mRate = "";
	}

	/**
	 * Nested in ClinicService under volunteer_info. Its old price pair sits alongside that
	 * service's current price and vip_price.
	 */
	public static class VolunteerInfo extends JSONableObject{

		/*
	 	"volunteer_info": {
            "left_num": 1,
            "old_price": 100,
            "old_vip_price": 80
          }
	 	 */

		@JSONDict(key = "left_num")
		public int mLeftNum;

		@JSONDict(key = "old_price")
		public int oldPrice;

		@JSONDict(key = "old_vip_price")
		public int oldVipPrice;

	}

	public static class HomeDocService extends JSONableObject {

		@JSONDict(key = "price")
		public HomeDocServicePrice mPrice;

		@JSONDict(key = "purchase_num")
		public String mPurchaseNum;

		@JSONDict(key = "rate")
		public String mRate;

		@JSONDict(key = "end_date")
		public String mEndDate;

		@JSONDict(key = "start_date")
		public String mStartDate;

		/**
		 * The is_in flag is stored as mIsPurchased. The start and end dates stay as raw strings.
		 */
		@JSONDict(key = "is_in")
		public boolean mIsPurchased;

		/**
		 * Splits the family doctor price into month and week pairs, each with a regular and a vip
		 * int.
		 */
		public static class HomeDocServicePrice extends JSONableObject {
			@JSONDict(key = "fmonth_price")
			public int monthPrice;

			@JSONDict(key = "fmonth_vip_price")
			public int monthVipPrice;

			@JSONDict(key = "fweek_price")
			public int weekPrice;

			@JSONDict(key = "fweek_vip_price")
			public int weekVipPrice;
		}
	}


	// 星级评分
	public static class StarRating extends JSONableObject {

		/**
		 * The fields are private and read only through the getters. Before parsing, mStar defaults
		 * to 4 and mNumber to 0.
		 */
		@JSONDict(key = "star")
		private int mStar = 4;

		@JSONDict(key = "number")
		private int mNumber = 0;

		public int getStar() { return mStar ; }
		public int getNumber() { return mNumber; }
	}

}
