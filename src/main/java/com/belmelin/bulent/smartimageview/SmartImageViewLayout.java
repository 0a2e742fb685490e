/*
 * A FrameLayout that inflates one fixed grid of up to four image-and-caption cells and rearranges
 * it into a one-, two-, three- or four-cell tile, depending on how many items are bound. Each of
 * the three constructors calls init, which inflates the grid, adds it as the only child and reads
 * the optional shape attribute. bindImages picks a branch by the number of URLs; each branch sets
 * weight sums, negative margins between cells, visibility and width-scaled text size, then hands
 * each cell to loadItem. loadItem chooses between a remote image, a caption, a one-character label
 * and a tinted placeholder avatar. setSingleImage collapses the same grid to its first cell and
 * shows a local drawable there. Views are looked up by id on each call, so the only state kept
 * between calls is the fields below.
 */
package com.belmelin.bulent.smartimageview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class SmartImageViewLayout extends FrameLayout {
    /**
     * The order of these constants is part of the contract: applyAttributes turns the integer
     * shape attribute into a constant by ordinal, so reordering them changes what existing layouts
     * mean.
     */
    enum Shape {
        SQUARE,
        CIRCLE
    }
    /**
     * Kept from init; loadItem resolves colour resources through it.
     */
    private Context context;
    /**
     * Root of the inflated grid; every cell, text view and container is found through this view by
     * id.
     */
    private View layoutView;
    /**
     * Stored so applyAttributes can read it after inflation; it is null when the single-argument
     * constructor is used.
     */
    private AttributeSet attributes;
    /**
     * Gap size in dp. bindImages converts it to pixels on each call, so changing it affects only
     * later binds.
     */
    private float marginValueInDp = 4f;
    /**
     * Null until the attribute or setShape provides a value.
     */
    private Shape shape;

    public SmartImageViewLayout(Context context) {
        super(context);
        init(context,null,-1);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        this.attributes = attrs;
        // Inflated with no parent. addView then gives the grid default FrameLayout params instead
        // of params from the layout's root.
        layoutView = LayoutInflater.from(context).inflate(R.layout.activity_smart_image_view, null);
        addView(layoutView);

        // Must run after attributes has been stored above, because it reads the field rather than
        // a parameter.
        applyAttributes();
    }

    /**
     * Tints only the first cell's image. The tint stays in place across later binds because
     * loadItem clears colour filters, not tint lists.
     */
    public void setTintColor(@ColorInt int color) {
        SmartImageView siv = layoutView.findViewById(R.id.smartImageView1);
        ImageViewCompat.setImageTintList(siv, ColorStateList.valueOf(color));
    }

    public Shape getShape() {
        return this.shape;
    }

    /**
     * Takes effect on the next bindImages call; margins already applied are not recomputed.
     */
    public void setMarginValueInDp(float marginValueInDp) {
        this.marginValueInDp = marginValueInDp;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public SmartImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs,-1);
    }

    /**
     * Resolves the SmartImageViewLayout styleable against the stored attribute set, with no
     * default style. A shape value of -1 means the attribute was not given and leaves shape as it
     * is.
     */
    private void applyAttributes() {
        TypedArray a;
        if(context.getTheme() != null) {
            a = context.getTheme().obtainStyledAttributes(this.attributes, R.styleable.SmartImageViewLayout,
                    0, 0);
            if(a != null) {
                int shape = a.getInt(R.styleable.SmartImageViewLayout_shape,-1);
                if(shape != -1) {
                    // Maps the attribute value to a constant by ordinal: 0 gives SQUARE and 1
                    // gives CIRCLE. Any other value indexes past the two constants and throws.
                    setShape(Shape.values()[shape]);
                }
                // Hands the TypedArray back to the framework once the single value has been read.
                a.recycle();
            }
        }
    }
    public SmartImageViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs,defStyleAttr);
    }

    /**
     * The length of photoUrls alone picks the layout, so colors and texts must have at least as
     * many entries as the cells that get filled (up to four). A colour of -1 leaves that cell's
     * colours unchanged. Every branch reads index 0, so at least one URL is expected.
     */
    public void bindImages(@ColorRes int[] colors, String[] photoUrls, String[] texts) {
        int length = photoUrls.length;
        SmartImageView siv1, siv2, siv3, siv4;
        siv1 = layoutView.findViewById(R.id.smartImageView1);
        siv2 = layoutView.findViewById(R.id.smartImageView2);
        siv3 = layoutView.findViewById(R.id.smartImageView3);
        siv4 = layoutView.findViewById(R.id.smartImageView4);

        // Text Views
        TextView textView1, textView2, textView3, textView4;
        textView1 = layoutView.findViewById(R.id.textView1);
        textView2 = layoutView.findViewById(R.id.textView2);
        textView3 = layoutView.findViewById(R.id.textView3);
        textView4 = layoutView.findViewById(R.id.textView4);

        LinearLayout linearLayout0, linearLayout1, linearLayout2;
        linearLayout0 = layoutView.findViewById(R.id.linearLayout0);
        linearLayout1 = layoutView.findViewById(R.id.linearLayout1);
        linearLayout2 = layoutView.findViewById(R.id.linearLayout2);

        FrameLayout frameLayout1, frameLayout2, frameLayout3, frameLayout4, countFrameLayout;
        frameLayout1 = layoutView.findViewById(R.id.frameLayout1);
        frameLayout2 = layoutView.findViewById(R.id.frameLayout2);
        frameLayout3 = layoutView.findViewById(R.id.frameLayout3);
        frameLayout4 = layoutView.findViewById(R.id.frameLayout4);
        countFrameLayout = layoutView.findViewById(R.id.frameLayout);

        ViewGroup.MarginLayoutParams textView1Params, textView2Params, textView3Params, textView4Params;
        textView1Params = (ViewGroup.MarginLayoutParams) textView1.getLayoutParams();
        textView2Params = (ViewGroup.MarginLayoutParams) textView2.getLayoutParams();
        textView3Params = (ViewGroup.MarginLayoutParams) textView3.getLayoutParams();
        textView4Params = (ViewGroup.MarginLayoutParams) textView4.getLayoutParams();

        ViewGroup.MarginLayoutParams imageView1Params, imageView2Params, imageView3Params, imageView4Params;
        imageView1Params = (ViewGroup.MarginLayoutParams) siv1.getLayoutParams();
        imageView2Params = (ViewGroup.MarginLayoutParams) siv2.getLayoutParams();
        imageView3Params = (ViewGroup.MarginLayoutParams) siv3.getLayoutParams();
        imageView4Params = (ViewGroup.MarginLayoutParams) siv4.getLayoutParams();

        TextView textViewCount = (TextView) layoutView.findViewById(R.id.textView);

        // Uses the declared width in pixels, not the measured width. MATCH_PARENT and WRAP_CONTENT
        // are negative constants and a zero width gives zero, so all three fall back to a factor
        // of 1 below.
        float layoutWidth = getLayoutParams().width;
        // Expresses the width in units of 40dp. For example, a width of 240px at density 3 gives
        // 240 / 120 = 2, so the single-cell caption becomes 42sp.
        float dpFactor = layoutWidth / (40f * getResources().getDisplayMetrics().density);
        if(dpFactor <= 0) {
            dpFactor = 1f;
        }

        int margin, halfMargin;
        // Negative so that neighbouring cells are pulled toward each other. At 4dp and density
        // 2.625, 10.5 is truncated to 10, giving -10px; halfMargin computes 5.25 and truncates it
        // to -5px.
        margin = - (int) (this.marginValueInDp * getResources().getDisplayMetrics().density);
        halfMargin = - (int) (this.marginValueInDp * getResources().getDisplayMetrics().density / 2f);
        switch(length) {
            // One item: a weight sum of 1 lets the first cell take the whole space. Its margins
            // are zeroed because an earlier bind may have left negative ones.
            case 1: {
                linearLayout0.setWeightSum(1f);
                linearLayout1.setWeightSum(1f);
                // SET TEXT VIEW PARAMS
                textView1Params.rightMargin = 0;
                textView1Params.bottomMargin = 0;
                // SET IMAGE VIEW PARAMS
                imageView1Params.rightMargin = 0;
                imageView1Params.bottomMargin = 0;
                // Copies the caption's size onto the image so that the two views fill the same
                // area.
                imageView1Params.height = textView1Params.height;
                imageView1Params.width = textView1Params.width;
                // SET GONE
                textView1.requestLayout();
                siv1.requestLayout();
                frameLayout4.setVisibility(View.GONE);
                textViewCount.setVisibility(GONE);
                linearLayout2.setVisibility(View.GONE);
                countFrameLayout.setVisibility(View.GONE);
                // REMAINING
                textView1.setTextSize(21f * dpFactor);

                // Only the first entry of each array is read.
                loadItem(photoUrls[0],colors[0],texts[0],siv1,textView1,frameLayout1);
                break;
            } case 2: {
                linearLayout0.setWeightSum(2f);
                linearLayout1.setWeightSum(1f);
                linearLayout2.setWeightSum(1f);
                // SET TEXT VIEW PARAMS
                textView1Params.rightMargin = margin;
                textView1Params.bottomMargin = 0;
                textView2Params.leftMargin = margin;
                textView2Params.bottomMargin = 0;
                // SET IMAGE VIEW PARAMS
                imageView1Params.rightMargin = margin;
                imageView1Params.bottomMargin = 0;
                imageView2Params.leftMargin = margin;
                imageView2Params.bottomMargin = 0;
                // SET TEXT VIEW
                textView1.requestLayout();
                textView2.requestLayout();
                // SET IMAGE VIEW
                siv1.requestLayout();
                siv2.requestLayout();
                // SET GONE
                textViewCount.setVisibility(GONE);
                frameLayout4.setVisibility(GONE);
                linearLayout2.setVisibility(View.VISIBLE);
                countFrameLayout.setVisibility(GONE);
                // REMAINING
                float fCons = 12f * dpFactor;
                textView1.setTextSize(fCons);
                textView2.setTextSize(fCons);

                loadItem(photoUrls[0],colors[0],texts[0],siv1,textView1,frameLayout1);
                loadItem(photoUrls[1],colors[1],texts[1],siv2,textView2,frameLayout2);
                break;
            } case 3: {
                linearLayout0.setWeightSum(2f);
                linearLayout1.setWeightSum(1f);
                linearLayout2.setWeightSum(2f);
                // SET TEXT VIEW PARAMS
                textView1Params.rightMargin = margin;
                textView1Params.bottomMargin = 0;
                textView2Params.leftMargin = margin;
                // Only half the gap sits below cell 2, because cell 3 adds a full negative top
                // margin of its own on the adjoining edge.
                textView2Params.bottomMargin = halfMargin;
                textView3Params.leftMargin = margin;
                textView3Params.topMargin = margin;
                // SET IMAGE VIEW PARAMS
                imageView1Params.rightMargin = margin;
                imageView1Params.bottomMargin = 0;
                imageView2Params.leftMargin = margin;
                imageView2Params.bottomMargin = halfMargin;
                imageView3Params.leftMargin = margin;
                imageView3Params.topMargin = margin;
                // SET TEXT VIEW
                textView1.requestLayout();
                textView2.requestLayout();
                textView3.requestLayout();
                // SET IMAGE VIEW
                siv1.requestLayout();
                siv2.requestLayout();
                siv3.requestLayout();
                // SET GONE/VISIBLE
                textViewCount.setVisibility(GONE);
                frameLayout4.setVisibility(GONE);
                linearLayout2.setVisibility(View.VISIBLE);
                countFrameLayout.setVisibility(View.VISIBLE);
                // REMAINING
                textView1.setTextSize(12f * dpFactor);
                float fCons = 8f * dpFactor;
                textView2.setTextSize(fCons);
                textView3.setTextSize(fCons);

                loadItem(photoUrls[0],colors[0],texts[0],siv1,textView1,frameLayout1);
                loadItem(photoUrls[1],colors[1],texts[1],siv2,textView2,frameLayout2);
                loadItem(photoUrls[2],colors[2],texts[2],siv3,textView3,frameLayout3);
                break;
            } case 4: {
                linearLayout0.setWeightSum(2f);
                linearLayout1.setWeightSum(2f);
                linearLayout2.setWeightSum(2f);
                // SET TEXT VIEW PARAMS
                textView1Params.rightMargin = margin;
                textView1Params.bottomMargin = halfMargin;
                textView2Params.leftMargin = margin;
                textView2Params.bottomMargin = halfMargin;
                textView3Params.leftMargin = margin;
                textView3Params.topMargin = margin;
                textView4Params.rightMargin = margin;
                textView4Params.topMargin = margin;
                // SET IMAGE VIEW PARAMS
                imageView1Params.rightMargin = margin;
                imageView1Params.bottomMargin = halfMargin;
                imageView2Params.leftMargin = margin;
                imageView2Params.bottomMargin = halfMargin;
                imageView3Params.leftMargin = margin;
                imageView3Params.topMargin = margin;
                imageView4Params.rightMargin = margin;
                imageView4Params.topMargin = margin;
                // SET TEXT VIEW
                textView1.requestLayout();
                textView2.requestLayout();
                textView3.requestLayout();
                textView4.requestLayout();
                // SET IMAGE VIEW
                siv1.requestLayout();
                siv2.requestLayout();
                siv3.requestLayout();
                siv4.requestLayout();
                // SET GONE/VISIBLE
                textViewCount.setVisibility(GONE);
                frameLayout4.setVisibility(View.VISIBLE);
                linearLayout2.setVisibility(View.VISIBLE);
                countFrameLayout.setVisibility(View.VISIBLE);
                // REMAINING
                float fCons = 8f * dpFactor;
                textView1.setTextSize(fCons);
                textView2.setTextSize(fCons);
                textView3.setTextSize(fCons);
                textView4.setTextSize(fCons);

                loadItem(photoUrls[0],colors[0],texts[0],siv1,textView1,frameLayout1);
                // Array order is not cell order: entry 1 goes to the fourth cell, entry 2 to the
                // second and entry 3 to the third. Callers ordering items for display must follow
                // this mapping.
                loadItem(photoUrls[1],colors[1],texts[1],siv4,textView4,frameLayout4);
                loadItem(photoUrls[2],colors[2],texts[2],siv2,textView2,frameLayout2);
                loadItem(photoUrls[3],colors[3],texts[3],siv3,textView3,frameLayout3);
                break;
            } default: {
                linearLayout0.setWeightSum(2f);
                linearLayout1.setWeightSum(2f);
                linearLayout2.setWeightSum(2f);
                // SET TEXT VIEW PARAMS
                textView1Params.rightMargin = margin;
                textView1Params.bottomMargin = halfMargin;
                textView2Params.leftMargin = margin;
                textView2Params.bottomMargin = halfMargin;
                textView3Params.leftMargin = margin;
                textView3Params.topMargin = margin;
                textView4Params.rightMargin = margin;
                textView4Params.topMargin = margin;
                // The counter gets the same left and top offsets as cell 3, so the two line up.
                ViewGroup.MarginLayoutParams textViewCountParams = (ViewGroup.MarginLayoutParams) textViewCount.getLayoutParams();
                textViewCountParams.leftMargin = margin;
                textViewCountParams.topMargin = margin;
                // SET IMAGE VIEW PARAMS
                imageView1Params.rightMargin = margin;
                imageView1Params.bottomMargin = halfMargin;
                imageView2Params.leftMargin = margin;
                imageView2Params.bottomMargin = halfMargin;
                imageView3Params.leftMargin = margin;
                imageView3Params.topMargin = margin;
                imageView4Params.rightMargin = margin;
                imageView4Params.topMargin = margin;
                // SET TEXT VIEW
                textView1.requestLayout();
                textView2.requestLayout();
                textView3.requestLayout();
                textView4.requestLayout();
                textViewCount.requestLayout();
                // SET IMAGE VIEW
                siv1.requestLayout();
                siv2.requestLayout();
                siv3.requestLayout();
                siv4.requestLayout();
                // SET GONE/VISIBLE
                int countNumber = length - 3;
                textViewCount.setText("+"+String.valueOf(countNumber));
                frameLayout4.setVisibility(View.VISIBLE);
                textViewCount.setVisibility(View.VISIBLE);
                linearLayout2.setVisibility(View.VISIBLE);
                countFrameLayout.setVisibility(View.VISIBLE);
                // REMAINING
                float fCons = 8f * dpFactor;
                textView1.setTextSize(fCons);
                textView2.setTextSize(fCons);
                textView3.setTextSize(fCons);
                textView4.setTextSize(fCons);

                // Only the first four entries are loaded, using the same cell mapping as the
                // four-item branch; later entries contribute only to the count.
                loadItem(photoUrls[0],colors[0],texts[0],siv1,textView1,frameLayout1);
                loadItem(photoUrls[1],colors[1],texts[1],siv4,textView4,frameLayout4);
                loadItem(photoUrls[2],colors[2],texts[2],siv2,textView2,frameLayout2);
                loadItem(photoUrls[3],colors[3],texts[3],siv3,textView3,frameLayout3);

                break;
            }
        }
    }

    /**
     * Fills one cell from a URL, a caption and a colour resource, with -1 meaning no colour. It
     * first resets the state that earlier calls may have changed: background alpha, visibility,
     * colour filter and scale type. Without this reset, a placeholder's tint or CENTER_INSIDE
     * scaling would carry over to the next bind.
     */
    private void loadItem(String photoUrl, @ColorRes int photoBlankColor, String text, SmartImageView smartImageView, TextView textView,FrameLayout backgroundLayout) {
        backgroundLayout.setAlpha(1f);
        smartImageView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        smartImageView.clearColorFilter();
        smartImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A URL made only of whitespace is treated the same as a null one.
        if(photoUrl != null && !photoUrl.trim().isEmpty()) {
            // PHOTO URL GIVEN
            if(text != null && !text.isEmpty()) {
                // CAPTION GIVEN
                smartImageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                // When a colour is given, it becomes the cell background behind the caption, and
                // the caption uses the shared text colour.
                if(photoBlankColor != -1) {
                    int clr = ContextCompat.getColor(this.context,photoBlankColor);
                    int clr2 = ContextCompat.getColor(getContext(),R.color.my_text_color);
                    backgroundLayout.setBackgroundColor(clr);
                    textView.setTextColor(clr2);
                }

                textView.setText(text);
                // The caption stays visible until the image arrives, is hidden once it is ready
                // and is shown again if loading fails. Returning false lets Glide still deliver
                // the result or error to its target.
                smartImageView.loadImage(photoUrl, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        textView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        textView.setVisibility(View.GONE);
                        return false;
                    }
                });
            }else {
                // With no caption, a one-character "URL" is shown as a text label instead of being
                // loaded. The length is measured before trimming, so " A" is treated as a URL.
                if(photoUrl.length() == 1) {
                    smartImageView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    if(photoBlankColor != -1) {
                        int clr = ContextCompat.getColor(this.context,photoBlankColor);
                        int clr2 = ContextCompat.getColor(getContext(),R.color.my_text_color);
                        backgroundLayout.setBackgroundColor(clr);
                        textView.setTextColor(clr2);
                    }
                    textView.setText(photoUrl);
                } else {
                    if(photoBlankColor != -1) {
                        int clr = ContextCompat.getColor(this.context,photoBlankColor);
                        backgroundLayout.setBackgroundColor(clr);
                    }
                    smartImageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    // The placeholder avatar is set before the request starts, so it stays in
                    // place if the load fails. The listener does not change visibility.
                    smartImageView.setImageResource(R.drawable.ic_avatar_square);
                    smartImageView.loadImage(photoUrl, new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
                }
            }
        }else {
            // NO PHOTO URL
            if(text != null && !text.isEmpty()) {
                // CAPTION GIVEN
                smartImageView.clearImage();
                if(photoBlankColor != -1) {
                    int clr = ContextCompat.getColor(this.context,photoBlankColor);
                    int clr2 = ContextCompat.getColor(getContext(),R.color.my_text_color);
                    backgroundLayout.setBackgroundColor(clr);
                    textView.setTextColor(clr2);
                }
                textView.setText(text);
            }else {
                // NO CAPTION: SHOW PLACEHOLDER AVATAR
                if(photoBlankColor != -1) {
                    int clr = ContextCompat.getColor(this.context,photoBlankColor);
                    backgroundLayout.setBackgroundColor(clr);
                }
                // Neither URL nor caption: the avatar is shown centred without cropping. It is
                // multiplied by the shared text colour, and the reset at the top of the next
                // loadItem call undoes this.
                smartImageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                smartImageView.clearImage();
                smartImageView.setImageResource(R.drawable.ic_avatar_square);
                smartImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                smartImageView.setColorFilter(ContextCompat.getColor(getContext(),R.color.my_text_color),android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Collapses the grid to its first cell, as the one-item branch of bindImages does, and shows a
     * local drawable there on a white background with the caption hidden. Text sizes and the other
     * cells' margins are left as the last bind set them.
     */
    public void setSingleImage(@DrawableRes int resId) {
        SmartImageView smartImageView = layoutView.findViewById(R.id.smartImageView1);
        // Removes any tint that a placeholder applied in an earlier bindImages call.
        smartImageView.clearColorFilter();
        TextView textView = layoutView.findViewById(R.id.textView1);

        LinearLayout linearLayout0, linearLayout1, linearLayout2;
        linearLayout0 = layoutView.findViewById(R.id.linearLayout0);
        linearLayout1 = layoutView.findViewById(R.id.linearLayout1);
        linearLayout2 = layoutView.findViewById(R.id.linearLayout2);

        FrameLayout frameLayout1, frameLayout4, countFrameLayout;
        frameLayout1 = layoutView.findViewById(R.id.frameLayout1);
        frameLayout4 = layoutView.findViewById(R.id.frameLayout4);
        countFrameLayout = layoutView.findViewById(R.id.frameLayout);

        linearLayout0.setWeightSum(1f);
        linearLayout1.setWeightSum(1f);
        frameLayout1.setAlpha(1f);

        ViewGroup.MarginLayoutParams textViewParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        ViewGroup.MarginLayoutParams imageView1Params = (ViewGroup.MarginLayoutParams) smartImageView.getLayoutParams();

        TextView textViewCount = (TextView) layoutView.findViewById(R.id.textView);

        // CONTENT
        smartImageView.clearImage();
        smartImageView.setImageResource(resId);

        // VISIBILITY
        smartImageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        textViewCount.setVisibility(View.GONE);
        frameLayout4.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.GONE);
        countFrameLayout.setVisibility(View.GONE);
        frameLayout1.setBackgroundColor(Color.WHITE);

        // PARAMS
        // SET TEXT VIEW PARAMS
        textViewParams.rightMargin = 0;
        textViewParams.bottomMargin = 0;
        // SET IMAGE VIEW PARAMS
        imageView1Params.rightMargin = 0;
        imageView1Params.bottomMargin = 0;
        // Makes the image match the caption's size, as the single-item branch of bindImages does.
        imageView1Params.height = textViewParams.height;
        imageView1Params.width = textViewParams.width;
        // RELAYOUT
        textView.requestLayout();
        smartImageView.requestLayout();


    }
}
