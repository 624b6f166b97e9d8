/*
 * A horizontal strip of square image thumbnails that starts with an add button. Construction
 * inflates that button. Each addImage call inflates a thumbnail, tags it with its source (a file
 * path String or a Uri), loads it through Glide and appends it. The first layout posts one pass,
 * half a second later, that makes every child a square as tall as the strip. Taps on the add
 * button and on each remove icon go to the listener, and getListFilePath reads back the String
 * tags of the children still shown.
 */
package com.renvevan.nsfeedback.custom;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.renvevan.nsfeedback.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NSAttachImageBox extends LinearLayout {

    /**
     * Screen width in pixels, taken once during construction from the hosting Activity's display.
     */
    private int widthScreen=0;
    /**
     * Strip height from the latest onLayout; new children use it as the side of their square
     * params.
     */
    private int heightcreen = 0;
    private IFlexboxImageListener iFlexboxImageListener;
    /**
     * Guards onLayout so the delayed resize is posted only once for each instance.
     */
    private boolean bCheck = true;
    /**
     * Read only by init, which runs inside the constructor, so calling setSetStick afterwards
     * doesn't change whether the add button exists.
     */
    private boolean setStick = true;

    public void setSetStick(boolean setStick) {
        this.setStick = setStick;
    }

    /**
     * onClickedAddImage fires when the add button's image is tapped; onRemoveAttachImage fires
     * after a thumbnail has been removed from the strip.
     */
    public interface IFlexboxImageListener {
        void onClickedAddImage();
        void onRemoveAttachImage();
    }

    public NSAttachImageBox(Context context) {
        super(context);
        init();
    }

    public NSAttachImageBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NSAttachImageBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //init
    private void init(){
        // Children sit side by side in the order added; the add button is added first, so it stays
        // at index 0 and thumbnails follow it.
        setOrientation(HORIZONTAL);
        // The context must be an Activity, since getWidthScreen casts it to one.
        widthScreen = getWidthScreen();

        if(setStick)
        addSticky();
    }

    public void setFlexboxImageListener(IFlexboxImageListener iFlexboxImageListener) {
        this.iFlexboxImageListener = iFlexboxImageListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Refreshed on every layout, so thumbnails added after the first layout get the current
        // height directly.
        heightcreen = getHeight();
        if(bCheck){
            // The resize runs once, 500 ms after the first layout; later layouts don't resize
            // existing children.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The add button and any image added before the first layout were sized 0 by
                    // 0; they take the measured height now.
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).getLayoutParams().width = heightcreen;
                        getChildAt(i).getLayoutParams().height = heightcreen;
                    }
                    // Changed params only take effect on the next measure pass.
                    requestLayout();
                }
            }, 500);
            // Cleared straight after posting, so later layouts, including the one requestLayout
            // starts, post nothing.
            bCheck = false;
        }

    }

    //addsticky
    private void addSticky(){
        // Runs from the constructor, before any layout, so heightcreen is 0 here and the add
        // button's params start at 0 by 0 until the first layout resizes it.
        View viewAdd = LayoutInflater.from(getContext()).inflate(R.layout.item_attach_sticky, null);
        // The click listener goes on the inner ivAttachPhoto view, not on the inflated root.
        ImageView imageView = viewAdd.findViewById(R.id.ivAttachPhoto);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                heightcreen,
                heightcreen);
        // 5 dp in pixels, truncated to int; at density 2.0 this is a 10 px gap after each child.
        lp.rightMargin = (int)pxFromDp(5.0f);
        viewAdd.setLayoutParams(lp);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if(iFlexboxImageListener!=null)
                    iFlexboxImageListener.onClickedAddImage();
            }
        });
        addView(viewAdd);
    }

    ////get list file path
    public List<String> getListFilePath(){
        List<String> list = new ArrayList<>();
        // Walks every child in display order and keeps only String tags. For example, after adding
        // "/a.jpg", then a Uri, then "/b.jpg", the result is ["/a.jpg", "/b.jpg"].
        for (int i=0;i<getChildCount();i++){
            Object tag = getChildAt(i).getTag();
            // Only local file paths: an image added by Uri, with a server id, is no file to send.
            if(tag instanceof String)
                list.add((String)tag);
        }
        return list;
    }

    //set image recycle load
    private void setImagePath(Object uri){
        // Inflated without a parent, so the layout's root params are dropped and replaced by the
        // ones set below.
        final View viewIv = LayoutInflater.from(getContext()).inflate(R.layout.item_attach_image, null);
        // The tag is the source itself, which getListFilePath reads back later.
        viewIv.setTag(uri);
        ImageView ivAttachPhoto = viewIv.findViewById(R.id.ivAttachPhoto);
        ImageView ivAttachRemove = viewIv.findViewById(R.id.ivAttachRemove);
        // Square side equals the strip height measured at the last layout; images added before
        // the first layout get 0 by 0 params until the first layout resizes them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                heightcreen,
                heightcreen);
        lp.rightMargin = (int)pxFromDp(5.0f);
        viewIv.setLayoutParams(lp);
        ivAttachRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path leaves getListFilePath at once, because that list is rebuilt from the
                // current children.
                removeView(viewIv);
                if(iFlexboxImageListener!=null)
                    iFlexboxImageListener.onRemoveAttachImage();
                Log.d("checkAttach", false +  getListFilePath().toString());
            }
        });
        // If the Glide call throws, addView is skipped and the thumbnail never appears; the
        // exception is only printed.
        try {
            // A String is loaded as a local File; any other source goes to Glide as it is.
            if(uri instanceof String){
                // Decoded at 400 by 400 px and centre-cropped, whatever the on-screen square size
                // is.
                Glide.with(getContext())
                        .load(new File((String) uri))
                        .override(400, 400)
                        .centerCrop()
                        .into(ivAttachPhoto);
            }else
                Glide.with(getContext())
                        .load(uri)
                        .override(400, 400)
                        .centerCrop()
                        .into(ivAttachPhoto);
            addView(viewIv);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Works like setImagePath, except that a removal also appends id_img to the caller's imgList,
     * so the caller collects the ids of removed images. Also, nothing here catches a Glide
     * exception, so it reaches the caller.
     */
    private void setImage(Object uri, final String id_img, final List<String> imgList){
        final View viewIv = LayoutInflater.from(getContext()).inflate(R.layout.item_attach_image, null);
        viewIv.setTag(uri);
        ImageView ivAttachPhoto = viewIv.findViewById(R.id.ivAttachPhoto);
        ImageView ivAttachRemove = viewIv.findViewById(R.id.ivAttachRemove);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                heightcreen,
                heightcreen);
        lp.rightMargin = (int)pxFromDp(5.0f);
        viewIv.setLayoutParams(lp);
        ivAttachRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(viewIv);
                if(iFlexboxImageListener!=null)
                    iFlexboxImageListener.onRemoveAttachImage();
                // Writes into the caller's list, so imgList must be non-null and modifiable.
                imgList.add(id_img);
                Log.d("checkAttach", id_img);
            }
        });
        if(uri instanceof String){
            Glide.with(getContext())
                    .load(new File((String) uri))
                    .override(400, 400)
                    .centerCrop()
                    .into(ivAttachPhoto);
        }else
            Glide.with(getContext())
                    .load(uri)
                    .override(400, 400)
                    .centerCrop()
                    .into(ivAttachPhoto);
        addView(viewIv);
    }


    /**
     * Entry for an image that has an id; its Uri tag keeps it out of getListFilePath.
     */
    public void addImage(Uri uri, String id_img,List<String> imgList){
        setImage(uri,id_img,imgList);
    }

    /**
     * Entry for a local file path; the path appears in getListFilePath while the thumbnail is
     * shown.
     */
    public void addImage(String path){
        setImagePath(path);
    }

    //get kich thuoc man hinh
    private int getWidthScreen(){
        // Reads the default display's metrics through the hosting Activity's WindowManager.
        DisplayMetrics metrics=new DisplayMetrics();
        ( (Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Inverse of pxFromDp: 10 px at density 2.0 gives 5 dp.
     */
    private float dpFromPx(final float px) {
        return px / getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Scales by display density: 5 dp at density 3.0 gives 15 px.
     */
    private float pxFromDp(final float dp) {
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

}
