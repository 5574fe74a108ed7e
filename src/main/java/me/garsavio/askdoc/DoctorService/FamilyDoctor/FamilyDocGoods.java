/*
 * Describes a private-doctor purchase as payment goods. It fixes the goods type and title, and
 * supplies the doctor id plus a period code as the goods info requested by the GarsavioGoods base
 * class.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor;

import me.garsavio.payment.data.GarsavioGoods;

public class FamilyDocGoods extends GarsavioGoods {    
    public static final String GOODS_TITLE = "私人医生购买";
    public static final String GOODS_TYPE = "family_doctor";
    
    /**
     * These period constants are the values for type, and getGoodsInfo turns each into the code
     * sent as the type entry.
     */
    public static final int FAMILY_DOC_PURCHASE_TYPE_WEEK = 0;
    public static final int FAMILY_DOC_PURCHASE_TYPE_MONTH = 1;
    public static final int FAMILY_DOC_PURCHASE_TYPE_QUARTER = 2;
    
    public String doctorId;
    public int type;
    
    public FamilyDocGoods(String docId, int type) {
        this.doctorId = docId;
        this.type = type;
    }

    @Override
    protected String[] getGoodsInfo() {
        
        // Any type other than the month or quarter constants falls back to "fweek". This covers
        // the week constant 0 and also an unknown value such as 7.
        String typeString = "fweek";
        switch(type){
        case FAMILY_DOC_PURCHASE_TYPE_MONTH:
            typeString = "fmonth";
            break;
        case FAMILY_DOC_PURCHASE_TYPE_QUARTER:
            typeString = "fquarter";
            break;
        }
        
        return new String[] { "type", typeString, "doctor_id", this.doctorId };
    }

    @Override
    public String getGoodsType() {
        return GOODS_TYPE;
    }

    @Override
    public String getGoodsTitle() {
        return GOODS_TITLE;
    }

}
