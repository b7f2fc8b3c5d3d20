/*
 * Models a voucher parsed from server JSON by Gson field names and turns its data into localized
 * text for display. A voucher is either a cash value voucher or a rental voucher counted in days
 * or in hours (timeUnit "H"). getSummary, getPriceDetails and getTerms build strings and lists
 * from string resources and from the nested VoucherPrices, whose extra-km tiers are ExtraKmCharge
 * entries. Most text methods expect voucherType, timeUnit and voucherPrices to be present.
 */
package com.priberia.buzz_car.entities;

import android.content.Context;

import com.priberia.buzz_car.prod.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.util2.DateUtil;
import app.util2.LocaleUtil;
import app.util2.TextHelper;

public class Voucher extends BaseObject {
	
	@Expose @SerializedName("voucherId") private String id;
	@Expose @SerializedName("companyName") private String name;
	@Expose @SerializedName("voucherValidDateFrom") private String voucherValidDateFrom;
	@Expose @SerializedName("voucherValidDateTo") private String voucherValidDateTo;
	@Expose @SerializedName("voucherRentalDays") private int voucherRentalDays;
	@Expose @SerializedName("voucherType") private String voucherType;

	@Expose @SerializedName("voucherActive") private int voucherActive;

	@Expose @SerializedName("voucherValue") private String voucherValue;

	@Expose @SerializedName("voucherCurrency") private String voucherCurrency;

	@Expose @SerializedName("voucherPrices") private VoucherPrices voucherPrices;

	@Expose @SerializedName("timeUnit") private String timeUnit;

	@Expose @SerializedName("mandatoryRedeem") private boolean mandatoryRedeem;
	@Expose @SerializedName("parkingTypeAllowed") private int parkingTypeAllowed;
	@Expose @SerializedName("parkingTypeAllowedArray") ParkingTypeAllowed[] parkingTypeAllowedArray;

	/**
	 * Plain UI selection flag, not marked with Expose.
	 */
	public boolean selected;


	/**
	 * Maps the allowed parking entries to their integer codes, in array order.
	 */
	public List getParkingTypes(){
		List list = new ArrayList(parkingTypeAllowedArray.length);
		for (ParkingTypeAllowed parkingType: parkingTypeAllowedArray)
			list.add(parkingType.getCode());
		return list;
	}

	/**
	 * Value vouchers read as amount, currency and cash title; the currency code "is" (any case)
	 * picks the NIS name, and any other code picks USD. Rental vouchers read as count, unit text
	 * and a km cap, with the cap shown only when kmIncluded is above zero; for example, 3 days
	 * with 150 km gives "3 <days text> (<up to> 150 <km>)".
	 */
	public String getSummary(Context context){
		if(isValueVoucher())
			return String.format("%s %s %s", voucherValue, context.getString((voucherCurrency.equalsIgnoreCase("is") ? R.string.nis : R.string.usd)), context.getString(R.string.vouchers_title_cash));
		else {
			String days = getRentalDurationText(context);
			String km = (VoucherPrices.getKmIncludedOf(voucherPrices) > 0 ? String.format("(%s %d %s)",
					context.getString(R.string.vouchers_title_km_up_to),
					VoucherPrices.getKmIncludedOf(voucherPrices),
					context.getString(R.string.fragment_car_collection_dis_by_kilometer)) : "");
			return String.format("%s %s %s", voucherRentalDays, days, km);
		}

	}

	public String getRentalDurationText(Context context){
		String days;
		// Takes the vouchers_terms2 template and swaps its plural-days word for the right unit:
		// "H" gives hour or hours, and any other unit gives day or days. The singular is used only
		// when voucherRentalDays is 1.
		if(timeUnit.equalsIgnoreCase("H")){
			days =  context.getString(R.string.vouchers_terms2).replace(context.getString(R.string.days), context.getString(voucherRentalDays == 1 ? R.string.hour : R.string._hours));
		}else {
			days = context.getString(R.string.vouchers_terms2).replace(context.getString(R.string.days), voucherRentalDays == 1 ? context.getString(R.string.day) : context.getString(R.string.days));
		}
		return days;
	}

	public List getPriceDetails(Context context){
		List list = new ArrayList();
		List<ExtraKmCharge> extraKmCharges = voucherPrices.getExtraKmCharges();
		// Km pricing lines appear only when kmPrice is set. With tiers, the first line gives the
		// base price up to the first tier's fromKm, each middle line gives a tier's price between
		// its start and the next tier's start, and the last line gives the final tier's price from
		// its start onward. For example, tiers at 100 and 200 km give the base price up to 100,
		// tier 0 for 100 to 200, and tier 1 from 200.
		if(TextHelper.isNotBlank(voucherPrices.getKmPrice())){
			if(extraKmCharges == null || extraKmCharges.size() == 0)
				list.add(context.getString(R.string.vouchers_details3).replace("%3", voucherPrices.getKmPrice()));
			else {
				list.add(context.getString(R.string.vouchers_details4).replace("%4", voucherPrices.getKmPrice()).replace("%5", "" + extraKmCharges.get(0).getFromKm()));
				for (int i = 0; i < extraKmCharges.size() - 1; i++) {
					list.add(context.getString(R.string.vouchers_details5)
							.replace("%6", extraKmCharges.get(i).getTotalWithVat())
							.replace("%7", "" + extraKmCharges.get(i).getFromKm())
							.replace("%8", "" + extraKmCharges.get(i + 1).getFromKm()));
				}
				list.add(context.getString(R.string.vouchers_details6)
						.replace("%9", extraKmCharges.get(extraKmCharges.size() -1).getTotalWithVat())
						.replace("%10", "" + extraKmCharges.get(extraKmCharges.size() -1).getFromKm()));
			}
		}
		if(TextHelper.isPositiveNumber(voucherPrices.getDeductibleCancelPrice()))
			list.add(context.getString(R.string.vouchers_details1).replace("%1", voucherPrices.getDeductibleCancelPrice()));

		// Placeholders are filled by string replacement, and %2 becomes per hour or per day
		// according to timeUnit.
		if(TextHelper.isPositiveNumber(voucherPrices.getNewDriverPrice()))
			list.add(context.getString(R.string.vouchers_details2)
					.replaceFirst("%newDriverPrice", voucherPrices.getNewDriverPrice())
					.replaceFirst("%newDriverItemDesc", LocaleUtil.isLtrLanguageWithDefault(context, "he") ? voucherPrices.getNewDriverItemDescEn() : voucherPrices.getNewDriverItemDescHe())
					.replace("%2", context.getString(timeUnit.equals("H") ? R.string.per_hour : R.string.per_day)));
		if (voucherPrices.getKmIncluded() > 0)
			list.add(String.format(Locale.getDefault(), "%d %s %s",
					voucherPrices.getKmIncluded(),
					context.getString(R.string.fragment_car_collection_dis_by_kilometer),
					context.getString(R.string.vouchers_terms3)));
		// parseDouble needs deductibleCancelPrice to be a numeric string here; a zero value adds
		// the vouchers_terms5 line.
		if(Double.parseDouble(voucherPrices.getDeductibleCancelPrice()) == 0)
			list.add(context.getString(R.string.vouchers_terms5));
		// Only an exact "0" price with both descriptions present adds this line. The English
		// description is used when the locale check reports left-to-right, and the Hebrew one
		// otherwise.
		if(voucherPrices.getNewDriverPrice() != null && voucherPrices.getNewDriverPrice().equals("0") && voucherPrices.getNewDriverItemDescEn() != null && voucherPrices.getNewDriverItemDescHe() != null)
			list.add(context.getString(R.string.vouchers_terms6).replace("%11", LocaleUtil.isLtrLanguageWithDefault(context, "he") ? voucherPrices.getNewDriverItemDescEn() : voucherPrices.getNewDriverItemDescHe()));

		// Hourly vouchers get two extra terms, while the final details line is added for every
		// voucher.
		if(timeUnit.equalsIgnoreCase("h"))
			list.add(context.getString(R.string.vouchers_terms7));

		if(timeUnit.equalsIgnoreCase("h"))
			list.add(context.getString(R.string.vouchers_terms8));
		list.add(context.getString(R.string.vouchers_details7));
		return list;
	}

	public VoucherPrices getVoucherPrices() {
		return voucherPrices;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Returns 0 when voucherValue is null or not a number, because any parse exception is
	 * swallowed.
	 */
	public double getValue(){
		double value = 0;
		try{
			value = Double.parseDouble(voucherValue);
		}catch(Exception e){
			e.getStackTrace();
		}
		
		return value;
	}
	public int getActive(){
		return voucherActive;
	}
	
	public boolean isValueVoucher(){
		return voucherType.equalsIgnoreCase("value");
	}

	public boolean isMandatoryRedeem(){return mandatoryRedeem;}
	public boolean isSelected(){return selected;}
	public void setSelected(boolean selected){this.selected = selected;}

	public List getInstructions(Context context){
		// Instruction steps are stored as one string separated by ':'
		int s = isValueVoucher() ? R.string.vouchers_instructions_cash
				: R.string.vouchers_dialog_instructions_subtitle;
		return Arrays.asList(context.getString(s).split(":"));
	}

	public List getTerms(Context context){
		List list = new ArrayList();
		// The validity line needs both dates, and each ISO date is reformatted as dd.MM.yyyy. The
		// vouchers_terms4 line is added in every case.
		if((TextHelper.isNotBlank(voucherValidDateFrom) && (TextHelper.isNotBlank(voucherValidDateTo)))){
			String dateStart = DateUtil.convertIsoToString(voucherValidDateFrom, "dd.MM.yyyy");
			String dateEnd = DateUtil.convertIsoToString(voucherValidDateTo, "dd.MM.yyyy");
			list.add(String.format("%s %s%s%s", context.getString(R.string.vouchers_terms1), dateStart, context.getString(R.string.vouchers_terms1_until), dateEnd));
		}
		list.add(context.getString(R.string.vouchers_terms4));
		return list;
	}


	/**
	 * Price terms nested in a voucher; its own timeUnit is not read by Voucher's text methods,
	 * which use the outer field.
	 */
	public static class VoucherPrices implements Serializable{
		@Expose @SerializedName("kmPrice") private String kmPrice;
		@Expose @SerializedName("newDriverPrice") private String newDriverPrice;
		@Expose @SerializedName("deductibleCancelPrice") private String deductibleCancelPrice;
		@Expose @SerializedName("timeUnit") private String timeUnit;
		@Expose @SerializedName("newDriverItemDescEn") private String newDriverItemDescEn;
		@Expose @SerializedName("newDriverItemDescHe") private String newDriverItemDescHe;
		@Expose @SerializedName("kmIncluded") private int kmIncluded;
		@Expose @SerializedName("extraKmCharges") private List<ExtraKmCharge> extraKmCharges;

		public String getKmPrice() {
			return kmPrice;
		}
		public String getNewDriverPrice() {
			return newDriverPrice;
		}
		public String getDeductibleCancelPrice() {
			return deductibleCancelPrice;
		}
		public String getNewDriverItemDescEn() {
			return newDriverItemDescEn;
		}
		public String getNewDriverItemDescHe() {
			return newDriverItemDescHe;
		}
		public int getKmIncluded() {return kmIncluded;}
		/**
		 * Static form of getKmIncluded, used by getSummary.
		 */
		public static int getKmIncludedOf(VoucherPrices voucherPrices) {return voucherPrices.kmIncluded;}
		public List getExtraKmCharges() {return extraKmCharges;}

	}

	/**
	 * One extra-km price tier starting at fromKm; its JSON key is the lowercase "fromkm".
	 */
	public static class ExtraKmCharge implements Serializable{
		@Expose @SerializedName("fromkm") private int fromKm;
		@Expose @SerializedName("totalWithVat") private String totalWithVat;
		@Expose @SerializedName("totalWithoutVat") private String totalWithoutVat;

		public ExtraKmCharge(int fromKm, String totalWithVat, String totalWithoutVat) {
			this.fromKm = fromKm;
			this.totalWithVat = totalWithVat;
			this.totalWithoutVat = totalWithoutVat;
		}

		public int getFromKm() {
			return fromKm;
		}
		public String getTotalWithVat() {
			return totalWithVat;
		}
	}
	/**
	 * Parking type entry; only its code is read, by getParkingTypes.
	 */
	public static class ParkingTypeAllowed implements Serializable{
		@Expose @SerializedName("parkingTypeCode") private int code;
		@Expose @SerializedName("parkingTypeDesc") private String desc;
		public int getCode(){return code;}
	}
}
