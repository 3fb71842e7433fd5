/*
 * Lists the preset pictures as selectable RecyclerView rows: drawables img_0, img_1, … when from
 * is 0 and bg_0, bg_1, … when it is 1, with the count taken from the number_of_backgrounds string.
 * When nativeAd is set, an ad row sits at position 2 and the picture rows after it move down by
 * one. The chosen drawable index is stored in shared preferences under keys ending in 0 when from
 * is 0 and 1 otherwise, and is read again on every bind so each row shows the current check mark.
 * nativeLoaded refreshes the list once nativeAd has been assigned.
 */
package com.example.secretphotoeditor.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretphotoeditor.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public  class PredefinedAdapter extends RecyclerView.Adapter{
    private Context context;
    private SharedPreferences.Editor spe;
    private SharedPreferences sp;
    private int numberOfBackgrounds;
    /**
     * Drawable index of the selected picture, not an adapter position.
     */
    private int currentlySelected;
    private int from;
    private static final int NATIVE_POSITION=2;
    private String numberOfBackgroundsText;
    public UnifiedNativeAd nativeAd;
    private final static int ITEM = 1111;
    private final static int NATIVE_AD = 2222;

    public PredefinedAdapter(Context context, int from) {
        this.context=context;
        this.from=from;
        sp=context.getSharedPreferences("sharedpref",Context.MODE_PRIVATE);
        if(from==0){
            currentlySelected =sp.getInt("currently_selected_preset0",0);
        }else{
            currentlySelected =sp.getInt("currently_selected_preset1",0);
        }
        numberOfBackgroundsText=context.getResources().getString(R.string.number_of_backgrounds);
        // parseInt throws NumberFormatException if the resource is not a whole number.
        numberOfBackgrounds=Integer.parseInt(numberOfBackgroundsText);
    }

    public  void nativeLoaded(){
        // The item count and every position after the ad change, so the whole list is rebound
        // rather than single rows.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The type comes from getItemViewType; the default branch also builds picture rows for any
        // other value.
        switch (viewType) {
            case NATIVE_AD:
                return new PredefinedAdapter.ViewHolderAd(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_predefined, parent, false));
            case ITEM:
            default:
                return new PredefinedAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                PredefinedAdapter.ViewHolder pred = (PredefinedAdapter.ViewHolder) holder;
                int image=0;
                // Example with the ad present: positions 0 and 1 show pictures 0 and 1, position 2
                // is the ad, position 3 shows picture 2.
                int j=position;
                // items after the ad slot are shifted by one
                if(nativeAd!=null){
                    if(position>=NATIVE_POSITION){
                        j=position-1;
                    }
                }
                switch (from){
                    case 0:
                        // getIdentifier returns 0 when no drawable has that name.
                        image=context.getResources().getIdentifier("img_"+j,"drawable",context.getPackageName());
                        currentlySelected =sp.getInt("currently_selected_preset0",0);
                        break;
                    case 1:
                        image=context.getResources().getIdentifier("bg_"+j,"drawable",context.getPackageName());
                        currentlySelected =sp.getInt("currently_selected_preset1",0);
                        break;
                }
                try {
                    // thumbnail(0.15f) shows a copy at 15% of the full size while the full image
                    // loads.
                    GlideApp.with(context).load(image).thumbnail(0.15f).into(pred.img);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                }
                // j is reassigned above, so this copy is what the click listener can capture.
                int i=j;
                // The selection is kept as the drawable index, as choosen_preset* is, so it stays
                // on its picture when the ad slot shifts the positions.
                if(currentlySelected==i){
                    pred.checked.setVisibility(View.VISIBLE);
                    pred.unchecked.setVisibility(View.GONE);
                }else {
                    pred.checked.setVisibility(View.GONE);
                    pred.unchecked.setVisibility(View.VISIBLE);
                }
                pred.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the already selected picture changes nothing.
                        if(currentlySelected !=i){
                            int prevSelected= currentlySelected;
                            currentlySelected =i;
                            spe=sp.edit();
                            switch (from){
                                case 0:
                                    spe.putInt("currently_selected_preset0", currentlySelected);
                                    spe.putInt("choosen_preset0",i);
                                    break;
                                default:
                                    spe.putInt("currently_selected_preset1",currentlySelected);
                                    spe.putInt("choosen_preset1",i);
                                    break;
                            }
                            // apply writes the preferences in the background without blocking the
                            // click.
                            spe.apply();
                            notifyItemChanged(position);
                            // prevSelected is a drawable index, so it is turned back into a row:
                            // with the ad present index 4 is row 5, while index 1 stays row 1.
                            notifyItemChanged(nativeAd!=null && prevSelected>=NATIVE_POSITION ? prevSelected+1 : prevSelected);
                        }
                    }
                });
                break;
            case NATIVE_AD:

                final PredefinedAdapter.ViewHolderAd nativeHolder = (PredefinedAdapter.ViewHolderAd) holder;
                if(nativeAd!=null){
                    UnifiedNativeAdView adView = nativeHolder.nativeContent;
                    // The asset views are registered and filled before setNativeAd hands the view
                    // to the ad.
                    adView.setHeadlineView(adView.findViewById(R.id.headline_view));
                    adView.setMediaView(adView.findViewById(R.id.media_image));
                    adView.setBodyView(adView.findViewById(R.id.body_view));
                    adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
                    ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
                    ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
                    ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));
                    adView.setNativeAd(nativeAd);
                }
                break;
        }
    }

    private CharSequence reformatText(CharSequence text, int maxCharacters) {

        CharSequence ret;
        if (text != null) {
            if (text.length() > maxCharacters) {
                ret = text.subSequence(0, maxCharacters) + "...";
            } else {
                ret = text;
            }
        } else {
            ret = "";
        }

        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 2 can be an ad, and only while nativeAd is set.
        return ((position == NATIVE_POSITION && nativeAd != null) ? NATIVE_AD : ITEM);
    }

    @Override
    public int getItemCount() {
        if(nativeAd!=null){
            // One extra row for the ad, e.g. 10 pictures give 11 rows.
            return (numberOfBackgrounds+1);
        }else{
            return (numberOfBackgrounds);
        }
    }

    /**
     * One picture row; the check and uncheck images are toggled so exactly one of them is visible.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        ImageView checked;
        ImageView unchecked;
        int pos;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img=itemView.findViewById(R.id.predefined_img);
            checked=itemView.findViewById(R.id.check);
            unchecked=itemView.findViewById(R.id.uncheck);
            pos=getAdapterPosition();
        }
    }

    /**
     * Holds the native ad layout whose asset views are wired up in onBindViewHolder.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

            UnifiedNativeAdView nativeContent;

        private ViewHolderAd(View view) {
            super(view);
            nativeContent = view.findViewById(R.id.native_Ad);
        }
    }
}
