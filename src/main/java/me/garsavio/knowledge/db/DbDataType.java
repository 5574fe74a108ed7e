/*
 * Provides plain holders for values taken from the bundled database and for body-part filters.
 * BodyPartId keeps comma-separated id lists as strings. The other nested classes carry the fields
 * of a symptom, disease, drug, checkup, city, body part or drug match. Disease.Category defines
 * bit flags that combine into All.
 */
package me.garsavio.knowledge.db;

import java.io.Serializable;

public class DbDataType {
	public static class BodyPartId {
		/**
		 * Each value is a comma-separated id list held as text. Groups can overlap: 10 and 2
		 * appear in both BackSholder and Shoulder. AllParts lists 0 to 19 and then 22.
		 */
		public final static String AllParts = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,22";
		public final static String Head = "0,1,3,4,5,22,19";
		public final static String Back = "8";
		public final static String Abdomen = "13";
		public final static String Pelvis = "14,15,16";
		public final static String Legs = "17,18";
		public final static String Arms = "11,12";
		public final static String BackSholder = "10,2";
		public final static String Chest = "7";
		public final static String LowerBack = "9";
		public final static String Shoulder = "10,2,6";
	}

	public static class BodyPart {
		public int bodyId;
		public String bodyName;
		public boolean isSelected;
	}

	public static class CityInfo {
		public int cityId;
		public String name;
	}

	/**
	 * Java serialization writes every field of this class, chosen included, because none is marked
	 * transient.
	 */
	public static class Symptom implements Serializable {
		private int id;

		private int termId;

		private String name;

		private String alias;

		private String capital;

		private int nameOrder;

		// 以下非持久化对象
		private boolean chosen = false;

		public Symptom() {

		}

		/**
		 * Note that termId comes before id in the parameters. Name and alias are trimmed, so both
		 * must be non-null or a NullPointerException is thrown. capital stays null and chosen
		 * stays false.
		 */
		public Symptom(int termId, int id, String name, String alias, int order) {
			this.termId = termId;
			this.id = id;
			this.name = name.trim();
			this.alias = alias.trim();
			this.nameOrder = order;
		}

		public boolean isChosen() {
			return chosen;
		}

		public void setChosen(boolean chosen) {
			this.chosen = chosen;
		}

		public int getTermId() {
			return termId;
		}

		public void setTermId(int id) {
			this.termId = id;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public int getNameOrder() {
			return nameOrder;
		}

		public void setNameOrder(int nameOrder) {
			this.nameOrder = nameOrder;
		}

		public String getCapital() {
			return capital;
		}

		public void setCapital(String capital) {
			this.capital = capital;
		}

	}

	public static class Disease {
		private int id;

		private String name;

		private String alias;

		private String description;

		private int nameOrder;

		private int category;

		private String capital;

		public Disease() {

		}

		/**
		 * Name and description are trimmed, so they must be non-null. Alias is stored as given and
		 * may be null. capital is left null.
		 */
		public Disease(int disease_id, String name, String alias, int category, String description, int nameOrder) {
			this.id = disease_id;
			this.name = name.trim();
			this.description = description.trim();
			this.category = category;
			this.alias = alias;
			this.nameOrder = nameOrder;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getNameOrder() {
			return nameOrder;
		}

		public void setNameOrder(int nameOrder) {
			this.nameOrder = nameOrder;
		}

		public int getCategory() {
			return category;
		}

		public void setCategory(int category) {
			this.category = category;
		}

		public String getCapital() {
			return capital;
		}

		public void setCapital(String capital) {
			this.capital = capital;
		}

		public static class Category {
			public static final int Common = 1;
			public static final int Child = 2;
			public static final int Fatal = 4;

			/**
			 * The values are distinct powers of two, so categories combine with OR: All is 1|2|4 =
			 * 7. A category is contained in a mask when mask & flag is non-zero.
			 */
			public static final int All = Common | Child | Fatal;
		}
	}

	/**
	 * Here id is a String, while DrugInfo.drugId is an int. capital is the only field reached
	 * through accessors.
	 */
	public static class Drug {

		public String id;

		public String name;

		private String capital;

		public int nameOrder;

		public void setCapital(String capital) {
			this.capital = capital;
		}

		public String getCapital() {
			return capital;
		}

	}

	public static class Checkup {
		public String id;

		public String name;

		private String capital;

		public int nameOrder;

		public void setCapital(String capital) {
			this.capital = capital;
		}

		public String getCapital() {
			return capital;
		}

	}

	public static class DrugInfo {
		public int drugId;
		public String drugName;

		public double possiblity;
		public String chemName;
	}

}
