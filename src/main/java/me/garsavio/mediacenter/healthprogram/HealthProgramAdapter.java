/*
 * Builds the rows of the grouped health program list, giving each program one of two cell layouts
 * according to isSubscribe and each group title a separator header. Subscribed cells show the
 * program's current tip and open HealthProgramTipActivity on tap. Other cells show the doctor, the
 * description and a subscribe button, and open HealthProgramDescActivity on tap.
 * HealthProgramListActivity fills the adapter, marking subscribed programs and naming the
 * recommended group with the same string this adapter compares titles against.
 */
package me.garsavio.mediacenter.healthprogram;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightSubscribeActivity;

public class HealthProgramAdapter extends GroupedAdapter<HealthProgram> {

    /**
     * Holds the separator title, read once from resources in the constructor; getTitleView
     * compares every group title against it.
     */
    private ResourceHolder mResourceHolder = new ResourceHolder();
    private View.OnClickListener mSubscribeListener;

    public HealthProgramAdapter(Context context) {
        super(context);
        mResourceHolder.seperator = context.getString(R.string.health_program_extra_program);
        // All subscribe buttons share this one listener, which reads the program from the clicked
        // button's tag. setRecommendProgramData resets that tag on every bind, so a recycled
        // button acts on the program it currently shows.
        mSubscribeListener = new View.OnClickListener() {

           @Override
           public void onClick(View view) {
                HealthProgram program = (HealthProgram) view.getTag();

                // Both branches pass the program id under key "z0" to NV.o with the matching
                // subscribe activity class; a program that is neither isYuer nor isJianFei does
                // nothing on click.
                if (program.isYuer()) {
                   NV.o(
                        HealthProgramAdapter.this.getContext(), 
                        HealthProgramSubscribeActivity.class, 
                        "z0", program.getId());
                } else if (program.isJianFei()) {
                   NV.o(
                            HealthProgramAdapter.this.getContext(), 
                            LoseWeightSubscribeActivity.class, 
                            "z0", program.getId());
                }
           }
        };
    }

    @Override
    public View getItemView(HealthProgram program, View cache, ViewGroup parent) {
        if (program.isSubscribe()) {
            return getSubscribedProgramView(program, cache, parent);
        } else {
            return getRecommendProgramView(program, cache, parent);
        }
    }

    private View getSubscribedProgramView(HealthProgram program, View cache, ViewGroup parent) {
        SubscribedProgramViewHolder holder;
        View view;
        // A cached view is reused only when its id is the subscribed layout's root id. A recommend
        // cell or a title view fails this check and a fresh view is inflated and bound, so the tag
        // cast below only ever sees a SubscribedProgramViewHolder.
        if (null == cache || cache.getId() != R.id.linear_layout_subscribed) {
            view = getInflater().inflate(R.layout.cell_health_program_subscribed, parent, false);
            holder = new SubscribedProgramViewHolder();
            ViewBinder.bindView(view, holder);
        } else {
            view = cache;
            holder = (SubscribedProgramViewHolder) view.getTag();
        }
        view.setTag(holder);
        setSubscribedProgramData(holder, program);
        // A new JumpListener is made on every bind so the row click targets the program now shown,
        // not the one the recycled view held before.
        view.setOnClickListener(new JumpListener(program));
        return view;
    }

    private View getRecommendProgramView(HealthProgram program, View cache, ViewGroup parent) {
        RecommendProgramViewHolder holder;
        View view;
        // Same reuse rule as for subscribed cells, keyed on the recommend layout's root id.
        if (null == cache || cache.getId() != R.id.linear_layout_recommend) {
            view = getInflater().inflate(R.layout.cell_health_program_recommend, parent, false);
            holder = new RecommendProgramViewHolder();
            ViewBinder.bindView(view, holder);
        } else {
            view = cache;
            holder = (RecommendProgramViewHolder) view.getTag();
        }
        view.setTag(holder);
        setRecommendProgramData(holder, program);
        view.setOnClickListener(new JumpListener(program));
        return view;
    }

    // Swallows clicks on the group title views
    private View.OnClickListener mEmptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected View getTitleView(String text, View cache, ViewGroup parent) {
        View view;
        if (null != cache) {
            view = cache;
        } else {
            // 无缓存View，创建新的
            view = getInflater().inflate(R.layout.header_health_program_seperator, parent, false);
        }
        // Only the group named with the health_program_extra_program string shows the separator
        // block; any other title, such as the list activity's "top" group, shows the top spacer.
        // Both visibilities are set every time because a cached header may be in the other state.
        if (mResourceHolder.seperator.equals(text)) {
            view.findViewById(R.id.linear_layout_sep).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_top).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.linear_layout_sep).setVisibility(View.GONE);
            view.findViewById(R.id.view_top).setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(mEmptyListener);
        return view;
    }

    private static class ResourceHolder {
        public String seperator;
    }

    /**
     * Captures the program at bind time. Subscribed programs go to the tip screen with the tip
     * URL, others to the description screen with the description URL; both pass the program under
     * "hp7" and its title under "z6".
     */
    private class JumpListener implements View.OnClickListener {
        private HealthProgram mProgram;

        public JumpListener(HealthProgram program) {
            mProgram = program;
        }

        @Override
        public void onClick(View view) {
            if (mProgram.isSubscribe()) {
               NV.o(
                        HealthProgramAdapter.this.getContext(), 
                        HealthProgramTipActivity.class,
                        "hp7", mProgram,
                        "z6", mProgram.getTitle(),
                        "z5", mProgram.getTip().getUrl());
            } else {
               NV.o(
                        HealthProgramAdapter.this.getContext(), 
                        HealthProgramDescActivity.class,
                        "hp7", mProgram,
                        "z6", mProgram.getTitle(),
                        "z5", mProgram.getDescUrl());
            }
        }

    }

    private static class RecommendProgramViewHolder {
        @ViewBinding(idStr = "cell_recommend_text_view_title")
        public TextView mTitle;

        @ViewBinding(idStr = "cell_recommend_web_image_view_portrait")
        public WebImageView mPortrait;

        @ViewBinding(idStr = "cell_recommend_text_view_desc")
        public TextView mDesc;

        @ViewBinding(idStr = "cell_recommend_button_subscribe")
        public Button mSubscribe;

        @ViewBinding(idStr = "cell_recommend_text_view_subscribe_info")
        public TextView mSubscribe_info;

        @ViewBinding(idStr = "cell_recommend_text_view_doctor_name")
        public TextView mDoctorName;

        @ViewBinding(idStr = "cell_recommend_text_view_hospital_name")
        public TextView mHospitalName;

    }

    /**
     * getDoctor() must be non-null here, since its image, name and hospital are read without
     * checks.
     */
    private void setRecommendProgramData(RecommendProgramViewHolder holder, HealthProgram program) {
        holder.mTitle.setText(program.getTitle());
        holder.mDesc.setText(program.getDesc());
        holder.mPortrait.setImageURL(program.getDoctor().getDoctorImage(), false, getContext());
        holder.mSubscribe_info.setText(program.getSubscribeInfo());
        holder.mDoctorName.setText(program.getDoctor().getDoctorName());
        holder.mHospitalName.setText(program.getDoctor().getHospitalName());
        holder.mSubscribe.setTag(program);
        holder.mSubscribe.setOnClickListener(mSubscribeListener);
    }

    private static class SubscribedProgramViewHolder {
        @ViewBinding(idStr = "cell_subscribed_text_view_title")
        public TextView mTitle;

        @ViewBinding(idStr = "cell_subscribed_web_image_view_portrait")
        public WebImageView mPortrait;

        @ViewBinding(idStr = "cell_subscribed_text_view_date")
        public TextView mDate;

        @ViewBinding(idStr = "cell_subscribed_text_view_content")
        public TextView mContent;

    }

    /**
     * Reads the program's current tip, so getTip() must be non-null for subscribed programs, as
     * JumpListener also requires; the tip content is parsed as HTML rather than shown as raw text.
     */
    private void setSubscribedProgramData(SubscribedProgramViewHolder holder, HealthProgram program) {
        holder.mTitle.setText(program.getTitle());
        holder.mDate.setText(program.getTip().getDayInfo());
        holder.mPortrait.setImageURL(program.getDoctor().getDoctorImage(), false, getContext());
        holder.mContent.setText(Html.fromHtml(program.getTip().getContent()));

    }
}
