/*
 * Renders a smart-search result as a vertical stack of cards inside one container, one card per
 * recognized section of the result list. setSearchResult clears the container, then dispatches
 * each section by its result-type string to a matching setter. Each setter inflates or builds a
 * card, fills rows, and appends it through addCell, so cards appear in list order with a margin
 * between them. Rows carry their data object as a view tag, and shared click listeners read that
 * tag, call logClick and hand the data to NV.o or NV.of. The search key and the "more disease"
 * fields are read when a click happens, not when a card is built.
 */
package me.garsavio.knowledge;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Fragment.G7Fragment;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Widget.View.IconTextView;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.deprecated.viewsetter.StringsViewSetter;
import me.garsavio.knowledge.data.search.SmartSearchDisease;
import me.garsavio.knowledge.data.search.SmartSearchDoctor;
import me.garsavio.knowledge.data.search.SmartSearchPedia;
import me.garsavio.knowledge.data.search.SmartSearchProblem;
import me.garsavio.knowledge.data.search.SmartSearchResult;
import me.garsavio.knowledge.data.search.SmartSearchResultDescItem;
import me.garsavio.knowledge.data.search.SmartSearchResultItem;
import me.garsavio.knowledge.data.search.SmartSearchResultListItem;
import me.garsavio.knowledge.data.search.SmartSearchResultNearbyDocItem;
import me.garsavio.knowledge.data.search.SmartSearchResultPharmacyItem;
import me.garsavio.knowledge.data.search.SmartSearchResultToolsItem;
import me.garsavio.knowledge.data.search.SmartSearchTerm;
import me.garsavio.knowledge.data.search.SmartSearchTreat;
import me.garsavio.knowledge.nearby.NearbyDoctorsActivity;
import me.garsavio.knowledge.nearby.NearbyPharmacyActivity;
import me.garsavio.knowledge.nearby.deprecated.viewsetter.SearchResultDoctorViewSetter;
import me.garsavio.knowledge.search.deprecated.viewsetter.SearchResultProblemSetter;
import me.garsavio.knowledge.widget.RateBar;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "view_search_result_container")
public class SearchResultFragment extends G7Fragment {

	/**
	 * Caps the rows shown in the similar-problem and term sections; for example, 8 problems render
	 * only the first 5.
	 */
	private static final int MAX_PROBLEMS = 5;

	/**
	 * Bound by the annotation to the layout's container; every card this class makes is added here
	 * through addCell, and setSearchResult empties it first.
	 */
	@ViewBinding(idStr = "searchresult_layout_container")
	private LinearLayout mContainer;

	/**
	 * Result type of the first section of the latest result set; an empty list leaves the previous
	 * value in place.
	 */
	private String mTopSectionType;

	/**
	 * Set by setSearchKey or replaced by a SIMILAR_PROBLEM_QUERY section's title, and read by
	 * click listeners and getMoreDiseaseKey at click time.
	 */
	private String mSearchKey;

	/**
	 * These three values feed only the "more problems" click in setProblemResult; an empty name
	 * makes that click omit the "z1" extra.
	 */
	private String mMoreDiseaseName;
	private String mMoreDiseaseKey;
	private String mMoreDiseaseType;

	public String getMoreDiseaseName() {
		return mMoreDiseaseName;
	}

	public void setMoreDiseaseName(String mMoreDiseaseName) {
		this.mMoreDiseaseName = mMoreDiseaseName;
	}

	public String getMoreDiseaseType() {
		return mMoreDiseaseType;
	}

	public void setMoreDiseaseType(String mMoreDiseaseType) {
		this.mMoreDiseaseType = mMoreDiseaseType;
	}

	/**
	 * Falls back to the search key when no key was set or it is empty; for example, key "" and
	 * search key "abc" return "abc".
	 */
	public String getMoreDiseaseKey() {
		return TextUtils.isEmpty(mMoreDiseaseKey) ? mSearchKey : mMoreDiseaseKey;
	}

	public void setMoreDiseaseKey(String mMoreDiseaseKey) {
		this.mMoreDiseaseKey = mMoreDiseaseKey;
	}

	public SearchResultFragment() {
	}

	public void setSearchKey(String searchKey) {
		mSearchKey = searchKey;
	}

	/**
	 * Called by the click handlers with their section's result type before they navigate; the
	 * "more problems" handler does not call it. It dereferences getActivity(), so the fragment
	 * must be attached.
	 */
	protected void logClick(String resultType) {
		String className = getActivity().getClass().getSimpleName();
	}

	@SuppressWarnings("unchecked")
	public void setSearchResult(SmartSearchResult results) {
		// Clearing first makes each call replace the previous cards instead of appending to them.
		mContainer.removeAllViews();

		LinkedList<SmartSearchResultItem> sectionList = results.getResultList();
		if (sectionList.size() > 0) {
			SmartSearchResultItem topItem = sectionList.get(0);
			mTopSectionType = topItem.getResultType();
		}

		// Each branch compares the type string exactly; a type not listed here is skipped and adds
		// no card, and a null type would throw. The casts are unchecked, so a section whose class
		// does not match its type string throws ClassCastException.
		for (SmartSearchResultItem section : sectionList) {
			if (section.getResultType().equals("DISEASE_PREDICT")) {
				setDiseaseResult((SmartSearchResultListItem<SmartSearchDisease>) section);
			} else if (section.getResultType().equals("DISEASE_DESC")) {
				setDiseaseDescResult((SmartSearchResultDescItem) section);
			} else if (section.getResultType().equals("NEARBY_DOC")) {
				setNearbyDocResult((SmartSearchResultNearbyDocItem) section);
			} else if (section.getResultType().equals("NEARBY_DRUG_STORE")) {
				setNearbyPharmacyResult((SmartSearchResultPharmacyItem) section);
			} else if (section.getResultType().equals("PEDIA_INFO")) {
				setPediaResult((SmartSearchResultListItem<SmartSearchPedia>) section);
			} else if (section.getResultType().equals("SIMILAR_PRO")) {
				setProblemResult((SmartSearchResultListItem<SmartSearchProblem>) section);
			} else if (section.getResultType().equals("PEDIA_TOOL")) {
				setToolsResult((SmartSearchResultToolsItem) section);
			} else if (section.getResultType().equals("TREAT_INFO")) {
				setTreatResult((SmartSearchResultListItem<SmartSearchTreat>) section);
			} else if (section.getResultType().equals("DRUG_DESC")) {
				setDrugDescResult((SmartSearchResultDescItem) section);
			} else if (section.getResultType().equals("CHECKUP_DESC")) {
				setCheckupDescResult((SmartSearchResultDescItem) section);
			} else if (section.getResultType().equals("TERM_LINK")) {
				setTermsResult((SmartSearchResultListItem<SmartSearchTerm>) section);
			} else if (section.getResultType().equals("DOCTOR_LIST")) {
				setDoctorListResult((SmartSearchResultListItem<SmartSearchDoctor>) section);
			} else if (section.getResultType().equals("SIMILAR_PROBLEM_QUERY")) {
				// Renders nothing; it only swaps the search key. Listeners read mSearchKey when
				// clicked, so they see this value even for cards built earlier in the loop.
				mSearchKey = section.getTitle();
			}
		}
	}

	/**
	 * Default parameters stretch the cell to the container width and let it size its own height.
	 */
	protected void addCell(View view) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addCell(view, lp);
	}

	protected void addCell(View view, LayoutParams lp) {
		// The first cell gets no top margin and each later cell gets the margin12 spacing. The
		// passed params object is modified, so callers should pass a fresh one per view.
		if (mContainer.getChildCount() > 0) {
			lp.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.margin12);
			view.setLayoutParams(lp);
		}
		mContainer.addView(view, lp);
	}

	public void setCheckupDescResult(final SmartSearchResultDescItem section) {
		if (section != null) {
			// Inflating with a null parent drops the layout root's own params; addCell supplies
			// width and height instead.
			View tmpView = getActivity().getLayoutInflater().inflate(R.layout.view_search_result_desc, null);

			TextView txtContent = (TextView) tmpView.findViewById(R.id.searchresult_textview_desc_content);
			txtContent.setText(section.getItemDesc());
			txtContent.setTag(section);

			TextView txtMoreTitle = (TextView) tmpView.findViewById(R.id.cell_strings_textview_title);
			// Unlike the drug and disease variants, the title here is a fixed string resource
			// rather than the section's title.
			txtMoreTitle.setText(R.string.searchresult_view_more_checkup_info);

			TextView txtTitle = (TextView) tmpView.findViewById(R.id.searchresult_textview_desc_title);
			txtTitle.setText(R.string.searchresult_checkup_desc_section_title);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.searchresult_treats_icon, 0, 0, 0);

			tmpView.findViewById(R.id.searchresult_layout_desc_more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures the section, sending its item id under "z0" and its
					// title under "z1".
					logClick(section.getResultType());

					NV.o(SearchResultFragment.this, CheckupDetailActivity40.class, "z0",
							section.getItemId(), "z1", section.getTitle());
				}
			});

			addCell(tmpView);
		}
	}

	public void setDrugDescResult(final SmartSearchResultDescItem section) {
		if (section != null) {
			View tmpView = getActivity().getLayoutInflater().inflate(R.layout.view_search_result_desc, null);

			TextView txtContent = (TextView) tmpView.findViewById(R.id.searchresult_textview_desc_content);
			txtContent.setText(section.getItemDesc());
			txtContent.setTag(section);

			TextView txtMoreTitle = (TextView) tmpView.findViewById(R.id.cell_strings_textview_title);
			txtMoreTitle.setText(R.string.searchresult_view_more_drugs_info);

			TextView txtTitle = (TextView) tmpView.findViewById(R.id.searchresult_textview_desc_title);
			txtTitle.setText(section.getTitle());
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.searchresult_drugs_icon, 0, 0, 0);

			tmpView.findViewById(R.id.searchresult_layout_desc_more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logClick(section.getResultType());

					NV.o(SearchResultFragment.this, DrugDetailActivity40.class, "z0",
							section.getItemId(), "z1", section.getTitle());
				}
			});

			addCell(tmpView);
		}
	}

	public void setDiseaseDescResult(final SmartSearchResultDescItem section) {
		if (section != null) {
			View tmpView = getActivity().getLayoutInflater().inflate(R.layout.view_search_result_desc, null);

			TextView txtContent = (TextView) tmpView.findViewById(R.id.searchresult_textview_desc_content);
			// Only this description variant is limited to three lines, with an ellipsis at the
			// end.
			txtContent.setMaxLines(3);
			txtContent.setEllipsize(TextUtils.TruncateAt.END);
			txtContent.setText(section.getItemDesc());
			txtContent.setTag(section);

			TextView txtMoreTitle = (TextView) tmpView.findViewById(R.id.cell_strings_textview_title);
			txtMoreTitle.setText(R.string.searchresult_view_more_diseases);

			TextView txtTitle = (TextView) tmpView.findViewById(R.id.searchresult_textview_desc_title);
			txtTitle.setText(section.getTitle());

			tmpView.findViewById(R.id.searchresult_layout_desc_more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logClick(section.getResultType());

					NV.o(SearchResultFragment.this, DiseaseDetailActivity40.class, "z0",
							section.getItemId(), "z1", section.getTitle());
				}
			});

			addCell(tmpView);
		}
	}

	public void setTreatResult(SmartSearchResultListItem<SmartSearchTreat> treatSection) {

		// A null or empty section adds no card at all, so no empty header appears.
		if (treatSection == null || treatSection.getSubResultList().size() == 0) {
			return;
		}

		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.view_search_result_treats, null);
		// The card is attached before its rows are filled; rows added afterwards still show
		// because the card is already in the container.
		addCell(layout);

		((TextView) layout.findViewById(R.id.searchresult_treat_textview_title)).setText(treatSection.getTitle());

		StringsViewSetter viewSetter = new StringsViewSetter();
		for (int i = 0; i < treatSection.getSubResultList().size(); i++) {
			SmartSearchTreat treat = treatSection.getSubResultList().get(i);
			View view = getActivity().getLayoutInflater().inflate(R.layout.cell_strings_view, null);

			// Each row gets the fixed grouped-list cell height rather than wrapping its content.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources()
					.getDimensionPixelSize(R.dimen.grouped_list_cell_height));
			view.setLayoutParams(layoutParams);

			// The last row gets the lower-cell background and all others the middle one; no row
			// uses an upper background.
			if (i == treatSection.getSubResultList().size() - 1) {
				view.setBackgroundResource(R.drawable.grouped_list_lower_cell_bkg_40);
			} else {
				view.setBackgroundResource(R.drawable.grouped_list_middle_cell_bkg_40);
			}

			viewSetter.setViewForData(getActivity(), view, treat.getTreatName(), treat.getInfomation());

			layout.addView(view);

			view.setTag(treat);
			view.setOnClickListener(mOnClickTreatListener);

			// Dividers go only between rows: 3 treats give row, divider, row, divider, row, so n
			// rows get n - 1 dividers.
			if (i < treatSection.getSubResultList().size() - 1) {
				View divider = new View(getActivity());
				LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				divider.setLayoutParams(dividerParams);
				divider.setBackgroundResource(R.color.grouped_list_divider);
				layout.addView(divider);
			}
		}
	}

	/**
	 * These listeners are instance field initializers, so they are assigned during construction,
	 * before any setter can attach them.
	 */
	private View.OnClickListener mOnClickTreatListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag check ignores any view that does not carry a treat object.
			if (v.getTag() != null && v.getTag() instanceof SmartSearchTreat) {
				logClick("TREAT_INFO");

				SmartSearchTreat treat = (SmartSearchTreat) v.getTag();

				// Only "drug" and "checkup" navigate; any other type is still logged but opens
				// nothing, and a null type throws here.
				if (treat.getType().equals("drug")) {
					// Drug treats also pass the current search key under "z7" and the type under
					// "z4".
					NV.o(SearchResultFragment.this, Level2SearchResultActivity.class, "z0",
							treat.getTreatId(), "z7", mSearchKey, "z4", treat.getType(), "z1", treat.getTreatName());
				} else if (treat.getType().equals("checkup")) {
					NV.o(SearchResultFragment.this, CheckupDetailActivity40.class, "z0",
							treat.getTreatId(), "z1", treat.getTreatName());
				}
			}
		}
	};

	public void setToolsResult(SmartSearchResultToolsItem tool) {
		if (tool != null) {
			// Built in code rather than inflated: a vertical card with padding of width_dp05 on
			// all four sides around a single row.
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundResource(R.drawable.grouped_list_bkg_40_2);

			int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.width_dp05);
			layout.setPadding(padding, padding, padding, padding);

			View view = getActivity().getLayoutInflater().inflate(R.layout.cell_strings_view, null);

			StringsViewSetter viewSetter = new StringsViewSetter();
			// The empty second string leaves the row's secondary text blank.
			viewSetter.setViewForData(getActivity(), view, tool.getTitle(), "");

			view.setBackgroundResource(R.drawable.grouped_list_middle_cell_bkg_40);

			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources()
					.getDimensionPixelSize(R.dimen.grouped_list_cell_height));
			view.setLayoutParams(layoutParams);

			layout.addView(view);
			view.setTag(tool);
			view.setOnClickListener(mOnClickToolListener);

			addCell(layout);
		}
	}

	private View.OnClickListener mOnClickToolListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			logClick("PEDIA_TOOL");

			// No tag check here, because the only view using this listener is the tool row tagged
			// just above.
			SmartSearchResultToolsItem tool = (SmartSearchResultToolsItem) v.getTag();
			NV.o(SearchResultFragment.this, CommonWebViewActivity40.class, "z5", tool.getUrl(),
					"z6", tool.getTitle());
		}
	};

	public void setProblemResult(SmartSearchResultListItem<SmartSearchProblem> problemSection) {

		if (problemSection == null || problemSection.getSubResultList().size() == 0) {
			return;
		}

		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.view_search_result_problems, null);
		addCell(layout);

		TextView txtTitle = (TextView) layout.findViewById(R.id.searchresult_problems_textview_title);
		txtTitle.setText(problemSection.getTitle());

		// The "more" row is labelled here; its click uses the fragment's "more disease" fields
		// instead of any problem in this section.
		View moreView = layout.findViewById(R.id.searchresult_layout_more_problem);
		((TextView) moreView.findViewById(R.id.cell_strings_textview_title))
				.setText(R.string.searchresult_view_more_problems);

		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches pass the key from getMoreDiseaseKey and the type, which may be
				// null; the name goes under "z1" only when it is non-empty.
				if (TextUtils.isEmpty(mMoreDiseaseName)) {
					NV.o(SearchResultFragment.this, SimilarProblemsActivity.class, "z7",
							getMoreDiseaseKey(), "z4", mMoreDiseaseType);
				} else {
					NV.o(SearchResultFragment.this, SimilarProblemsActivity.class, "z7",
							getMoreDiseaseKey(), "z4", mMoreDiseaseType, "z1", mMoreDiseaseName);
				}
			}
		});

		List<SmartSearchProblem> problems = problemSection.getSubResultList();
		SearchResultProblemSetter viewSetter = new SearchResultProblemSetter();
		// For example, 8 problems render only the first 5 rows, while 3 problems render all 3.
		for (int i = 0; i < problems.size() && i < MAX_PROBLEMS; i++) {
			SmartSearchProblem problem = problems.get(i);
			View view = getActivity().getLayoutInflater().inflate(R.layout.cell_searchresult_problem, null);

			LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);

			viewSetter.setViewForData(getActivity(), view, problem);

			view.setBackgroundResource(R.drawable.grouped_list_middle_cell_bkg_40);

			// Rows and dividers are each inserted just before the inflated layout's last child,
			// which therefore stays at the bottom. With children A then L, one problem gives A,
			// row, divider, L.
			layout.addView(view, layout.getChildCount() - 1);
			view.setTag(problem);
			view.setOnClickListener(mOnClickProblemListener);

			View divider = new View(getActivity());
			LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			divider.setLayoutParams(dividerParams);
			divider.setBackgroundResource(R.color.grouped_list_divider);
			// Unlike the treat section, a divider follows every row, including the last, so one
			// always sits right above that final child.
			layout.addView(divider, layout.getChildCount() - 1);
		}
	}

	private View.OnClickListener mOnClickProblemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			logClick("SIMILAR_PRO");

			SmartSearchProblem problem = (SmartSearchProblem) v.getTag();
			// Passes the Android reorder-to-front flag and an action string rather than a class,
			// with the problem id under "f1" and the current search key under "z1".
			NV.of(SearchResultFragment.this, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
					"me.garsavio.GarsavioIntent.ACTION_VIEW_PROBLEM", "f1", problem.getProblemId(), "z1", mSearchKey);
		}
	};

	public void setNearbyPharmacyResult(final SmartSearchResultPharmacyItem item) {
		// The card appears only when the item exists and the show_nearby boolean resource is true;
		// otherwise nothing is added.
		if (item != null && getResources().getBoolean(R.bool.show_nearby)) {
			IconTextView v = new IconTextView(getActivity());
			v.setBackgroundResource(R.drawable.button_bkg_lightblue_40);
			v.setTextAppearance(getActivity(), R.style.TextAppearance_Larger_White);
			// This must come after setTextAppearance, which sets its own text color; called
			// earlier, the appearance would override it.
			v.setTextColor(getActivity().getResources().getColor(R.color.button_text_white));
			v.setGravity(Gravity.CENTER);
			v.setIconResId(R.drawable.nearby_icon_location);
			v.setText(R.string.searchresult_nearby_pharmacy);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logClick("NEARBY_DRUG_STORE");

					NV.o(SearchResultFragment.this, NearbyPharmacyActivity.class);
				}
			});

			// An explicit fixed height of margin48 is passed, so addCell's wrap-content default is
			// not used.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getActivity().getResources().getDimensionPixelSize(R.dimen.margin48));
			addCell(v, lp);
		}
	}

	public void setPediaResult(SmartSearchResultListItem<SmartSearchPedia> pediaSection) {
		if (pediaSection == null || pediaSection.getSubResultList().size() == 0) {
			return;
		}

		List<SmartSearchPedia> pedias = pediaSection.getSubResultList();

		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.view_search_result_pedias, null);

		addCell(layout);

		StringsViewSetter viewSetter = new StringsViewSetter();
		for (int i = 0; i < pedias.size(); i++) {
			SmartSearchPedia pedia = pedias.get(i);
			View view = getActivity().getLayoutInflater().inflate(R.layout.cell_strings_view, null);

			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources()
					.getDimensionPixelSize(R.dimen.grouped_list_cell_height));
			view.setLayoutParams(layoutParams);

			// The background depends on position: 1 item gets the single-cell background, and 3
			// items get upper, middle, lower in that order.
			if (pedias.size() == 1) {
				view.setBackgroundResource(R.drawable.grouped_list_single_cell_bkg_40);
			} else if (i == 0) {
				view.setBackgroundResource(R.drawable.grouped_list_upper_cell_bkg_40);
			} else if (i == pedias.size() - 1) {
				view.setBackgroundResource(R.drawable.grouped_list_lower_cell_bkg_40);
			} else {
				view.setBackgroundResource(R.drawable.grouped_list_middle_cell_bkg_40);
			}

			viewSetter.setViewForData(getActivity(), view, pedia.getTitle(), "");

			layout.addView(view);

			view.setTag(pedia);
			view.setOnClickListener(mOnClickPediaListener);

			if (i < pedias.size() - 1) {
				View divider = new View(getActivity());
				LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				divider.setLayoutParams(dividerParams);
				divider.setBackgroundResource(R.color.grouped_list_divider);
				layout.addView(divider);
			}
		}
	}

	private View.OnClickListener mOnClickPediaListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null && v.getTag() instanceof SmartSearchPedia) {
				logClick("PEDIA_INFO");

				SmartSearchPedia pedia = (SmartSearchPedia) v.getTag();
				// Passes id, title, URL, favored flag and message under "z0", "z6", "z5", "d3" and
				// "n0".
				NV.o(SearchResultFragment.this, KnowledgePediaWapActivity.class, "z0",
						pedia.getPediaId(), "z6", pedia.getTitle(), "z5", pedia.getURL(), "d3", pedia.isIsFavored(),
						"n0", pedia.getMessage());
			}
		}
	};

	public void setDiseaseResult(SmartSearchResultListItem<SmartSearchDisease> diseaseSection) {
		if (diseaseSection == null || diseaseSection.getSubResultList().size() == 0) {
			return;
		}

		List<SmartSearchDisease> diseases = diseaseSection.getSubResultList();

		// Reuses the pedia card layout but sets its own literal title and icon on the title view
		// that layout holds.
		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.view_search_result_pedias, null);

		TextView txtTitle = (TextView) layout.findViewById(R.id.searchresult_problems_textview_title);
		txtTitle.setText("可能的患病结果");
		txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_possible_diseases, 0, 0, 0);

		addCell(layout);

		for (int i = 0; i < diseases.size(); i++) {
			SmartSearchDisease disease = diseases.get(i);
			View view = getActivity().getLayoutInflater().inflate(R.layout.cell_possible_diseases, null);

			TextView tvName = (TextView) view.findViewById(R.id.possible_disease_tv_name);
			tvName.setText(disease.getDiseaseName());

			TextView tvCases = (TextView) view.findViewById(R.id.possible_disease_tv_cases);
			// The count is formatted into a fixed literal label through %d.
			String possibility = String.format("%d个相似病例", disease.getCount());
			tvCases.setText(possibility);

			RateBar rateBar = (RateBar) view.findViewById(R.id.possible_disease_rb_rate);
			// The rate is cast to float because RateBar takes a float.
			rateBar.setRate((float) disease.getRate());

			// Every disease row uses the middle background, whatever its position.
			view.setBackgroundResource(R.drawable.grouped_list_middle_cell_bkg_40);
			view.setTag(disease);
			view.setOnClickListener(mOnClickDiseaseListener);

			// The divider goes before each row except the first, so 3 diseases give row, divider,
			// row, divider, row.
			if (i != 0) {
				View divider = new View(getActivity());
				LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				divider.setLayoutParams(dividerParams);
				divider.setBackgroundResource(R.color.grouped_list_divider);
				layout.addView(divider);
			}

			layout.addView(view);
		}
	}

	private View.OnClickListener mOnClickDiseaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			logClick("DISEASE_PREDICT");

			// No tag check; only disease rows built above use this listener, and each is tagged
			// with its disease.
			SmartSearchDisease disease = (SmartSearchDisease) v.getTag();
			// Sends the current search key with the disease id, type and name, read when the click
			// happens.
			NV.o(SearchResultFragment.this, Level2SearchResultActivity.class, "z7", mSearchKey,
					"z0", disease.getDiseaseId(), "z4", disease.getDiseaseType(), "z1", disease.getDiseaseName());
		}
	};

	public void setTermsResult(SmartSearchResultListItem<SmartSearchTerm> termSection) {
		if (termSection == null || termSection.getSubResultList().size() == 0) {
			return;
		}

		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.view_search_result_treats, null);

		addCell(layout);

		TextView titleView = (TextView) layout.findViewById(R.id.searchresult_treat_textview_title);
		titleView.setText(termSection.getTitle());

		List<SmartSearchTerm> terms = termSection.getSubResultList();

		// The icon follows only the first term's type, so a mixed list takes the first term's
		// icon; other types leave the title without an icon.
		if (terms.get(0).getTermType().equals("drug")) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.searchresult_drugs_icon, 0, 0, 0);
		} else if (terms.get(0).getTermType().equals("disease")) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.searchresult_disease_desc_icon, 0, 0, 0);
		}

		StringsViewSetter viewSetter = new StringsViewSetter();
		// Shows at most MAX_PROBLEMS terms. The last-row background and divider checks compare
		// against the number of shown rows.
		for (int i = 0; i < terms.size() && i < MAX_PROBLEMS; i++) {
			SmartSearchTerm term = terms.get(i);
			View view = getActivity().getLayoutInflater().inflate(R.layout.cell_strings_view, null);

			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources()
					.getDimensionPixelSize(R.dimen.grouped_list_cell_height));
			view.setLayoutParams(layoutParams);

			// For example, 7 terms show 5 rows: index 4 gets the lower background and no divider
			// follows it.
			if (i == Math.min(terms.size(), MAX_PROBLEMS) - 1) {
				view.setBackgroundResource(R.drawable.grouped_list_lower_cell_bkg_40);
			} else {
				view.setBackgroundResource(R.drawable.grouped_list_middle_cell_bkg_40);
			}

			// This overload takes only the term name, with no secondary text.
			viewSetter.setViewForData(getActivity(), view, term.getTermName());

			layout.addView(view);

			view.setTag(term);
			view.setOnClickListener(mOnClickTermListener);

			if (i < Math.min(terms.size(), MAX_PROBLEMS) - 1) {
				View divider = new View(getActivity());
				LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				divider.setLayoutParams(dividerParams);
				divider.setBackgroundResource(R.color.grouped_list_divider);
				layout.addView(divider);
			}
		}
	}

	private View.OnClickListener mOnClickTermListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null && v.getTag() instanceof SmartSearchTerm) {
				logClick("TERM_LINK");

				SmartSearchTerm term = (SmartSearchTerm) v.getTag();

				// Drug terms open the drug detail screen and disease terms the disease detail
				// screen; any other type is logged but opens nothing.
				if (term.getTermType().equals("drug")) {
					NV.o(SearchResultFragment.this, DrugDetailActivity40.class, "z0",
							term.getTermId(), "z1", term.getTermName());
				} else if (term.getTermType().equals("disease")) {
					NV.o(SearchResultFragment.this, DiseaseDetailActivity40.class, "z0",
							term.getTermId(), "z1", term.getTermName());
				}
			}
		}
	};

	/**
	 * Unlike problems and terms, this section shows every doctor, with no cap.
	 */
	public void setDoctorListResult(SmartSearchResultListItem<SmartSearchDoctor> doctorSection) {

		if (doctorSection == null || doctorSection.getSubResultList().size() == 0) {
			return;
		}

		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.view_search_result_treats, null);

		addCell(layout);

		TextView titleView = (TextView) layout.findViewById(R.id.searchresult_treat_textview_title);
		titleView.setText(doctorSection.getTitle());
		titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.searchresult_doctors_icon, 0, 0, 0);

		List<SmartSearchDoctor> doctors = doctorSection.getSubResultList();

		SearchResultDoctorViewSetter viewSetter = new SearchResultDoctorViewSetter();

		for (int i = 0; i < doctors.size(); i++) {
			SmartSearchDoctor doc = doctors.get(i);
			View view = getActivity().getLayoutInflater().inflate(R.layout.view_search_doctor, null);

			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);

			viewSetter.setViewForData(getActivity(), view, doc);

			view.setBackgroundResource(R.drawable.grouped_list_middle_cell_bkg_40);

			// Each doctor row is inserted just before the inflated layout's last child, so that
			// child stays below the rows.
			layout.addView(view, layout.getChildCount() - 1);
			view.setTag(doc);
			view.setOnClickListener(mOnClickDoctorListener);

			if (i < doctors.size() - 1) {
				View divider = new View(getActivity());
				LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				divider.setLayoutParams(dividerParams);
				divider.setBackgroundResource(R.color.grouped_list_divider);
				layout.addView(divider);
			}
		}
	}

	private View.OnClickListener mOnClickDoctorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null && v.getTag() instanceof SmartSearchDoctor) {
				logClick("DOCTOR_LIST");

				SmartSearchDoctor doc = (SmartSearchDoctor) v.getTag();
				// Like the problem click, it passes the reorder-to-front flag and an action
				// string, with the doctor's id under "f4" and name under "f5".
				NV.of(SearchResultFragment.this, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
						"me.garsavio.GarsavioIntent.ACTION_VIEW_DOCTOR_HOME", "f4", doc.getDoctorId(), "f5",
						doc.getDoctorName());
			}
		}
	};

	public void setNearbyDocResult(final SmartSearchResultNearbyDocItem item) {
		// The same show_nearby resource as the pharmacy card decides whether this card appears at
		// all.
		if (item != null && getResources().getBoolean(R.bool.show_nearby)) {
			IconTextView v = new IconTextView(getActivity());
			v.setBackgroundResource(R.drawable.button_bkg_lightblue_40);
			v.setTextAppearance(getActivity(), R.style.TextAppearance_Larger_White);
			v.setTextColor(getActivity().getResources().getColor(R.color.button_text_white));
			v.setGravity(Gravity.CENTER);
			v.setIconResId(R.drawable.nearby_icon_location);
			v.setText(R.string.searchresult_nearby_doctors);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logClick("NEARBY_DOC");

					// The item is captured by the listener, so its keyword is read when the button
					// is clicked.
					NV.o(SearchResultFragment.this, NearbyDoctorsActivity.class, "z7",
							item.getKeyword());
				}
			});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getActivity().getResources().getDimensionPixelSize(R.dimen.margin48));
			addCell(v, lp);
		}
	}
}
