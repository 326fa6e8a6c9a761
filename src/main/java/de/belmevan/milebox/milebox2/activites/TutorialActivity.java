/*
 * Shows a four-page swipeable tutorial and decides where the user goes when it ends. onCreate
 * inflates the layout and calls init, which reads the finish flag from the intent, builds the
 * pages and binds the buttons for page 0. Each page change redraws the dot indicator and rebinds
 * the skip and next buttons for the new position, so their click listeners always capture the page
 * that is showing. Skip on pages 0 to 2 and next on page 3 both do one of two things: call
 * finishActivity when the flag is set, or store is_tutorial_showed as true and open StartActivity.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.adapters.MainPagerAdapter;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

public class TutorialActivity extends BaseActivity{

    /**
     * Set from the tutorial_is_need_to_finish extra. It stays false when the intent has no extras,
     * and then leaving the tutorial opens StartActivity instead of finishing.
     */
    private boolean isNeedToFinish = false;

    private ViewPager mTutorialViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, since init looks up the pager, indicator row and
        // buttons by id.
        setContentView(R.layout.activity_tutorial);
        init();
    }

    private void init(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            isNeedToFinish = bundle.getBoolean("tutorial_is_need_to_finish");
        }

        mTutorialViewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        makeViewPager();
        // The page listener only reacts to page changes, so the first page's buttons are bound
        // here directly.
        initPagerButtons(0);
    }

    private void makeViewPager() {
        mTutorialViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The count 4 used here, in the first indicator draw and in the page loop must all
                // match the number of pages built.
                drawPagination(position, 4);
                initPagerButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Draws the indicator for page 0 before any swipe has happened.
        drawPagination(0, 4);

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter();
        mTutorialViewPager.setAdapter(mainPagerAdapter);

        // Builds each page from its own layout. Indices 2 and 3 fill only a title and one text
        // view, and the last page's title is upper-cased.
        for(int i = 0; i < 4; i++) {
            View view = null;
            switch (i){
                case 0:
                    view = View.inflate(this , R.layout.tutorial_item1 , null);

                    ((TextView)view.findViewById(R.id.tutorial_title)).setText(getResources().getString(R.string.tutorial1_welcome));
                    setFont(view.findViewById(R.id.tutorial_title) , "Montserrat-ExtraBold");

                    ((TextView)view.findViewById(R.id.tutorial_text1)).setText(getResources().getString(R.string.tutorial1_text1));
                    setFont(view.findViewById(R.id.tutorial_text1) , "Montserrat-Regular");

                    ((TextView)view.findViewById(R.id.tutorial_text2)).setText(getResources().getString(R.string.tutorial1_text2));
                    setFont(view.findViewById(R.id.tutorial_text2) , "Montserrat-Regular");

                    break;
                case 1:
                    view = View.inflate(this , R.layout.tutorial_item2 , null);

                    ((TextView)view.findViewById(R.id.tutorial_title)).setText(getResources().getString(R.string.tutorial2_title));
                    setFont(view.findViewById(R.id.tutorial_title) , "Montserrat-ExtraBold");

                    ((TextView)view.findViewById(R.id.tutorial_text1)).setText(getResources().getString(R.string.tutorial2_text1));
                    setFont(view.findViewById(R.id.tutorial_text1) , "Montserrat-Regular");

                    ((TextView)view.findViewById(R.id.tutorial_text2)).setText(getResources().getString(R.string.tutorial2_text2));
                    setFont(view.findViewById(R.id.tutorial_text2) , "Montserrat-Regular");

                    break;
                case 2:
                    view = View.inflate(this , R.layout.tutorial_item3 , null);

                    ((TextView)view.findViewById(R.id.tutorial_title)).setText(getResources().getString(R.string.tutorial3_title));
                    setFont(view.findViewById(R.id.tutorial_title) , "Montserrat-ExtraBold");

                    ((TextView)view.findViewById(R.id.tutorial_text1)).setText(getResources().getString(R.string.tutorial3_text1));
                    setFont(view.findViewById(R.id.tutorial_text1) , "Montserrat-Regular");

                    break;
                case 3:
                    view = View.inflate(this , R.layout.tutorial_item4 , null);

                    ((TextView)view.findViewById(R.id.tutorial_title)).setText(getResources().getString(R.string.tutorial4_title).toUpperCase());
                    setFont(view.findViewById(R.id.tutorial_title) , "Montserrat-ExtraBold");

                    ((TextView)view.findViewById(R.id.tutorial_text1)).setText(getResources().getString(R.string.tutorial4_text1));
                    setFont(view.findViewById(R.id.tutorial_text1) , "Montserrat-Regular");
                    break;
            }


            // notifyDataSetChanged follows each addView, so the adapter is told of every page as
            // soon as it is added at its index.
            mainPagerAdapter.addView(view , i);
            mainPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds the bottom buttons for the page at pPosition. setOnClickListener replaces the
     * earlier listener, so calling this on every page change leaves one listener per button.
     * Position 3, the last page, hides skip and turns next into the leaving button. Any other
     * position shows the underlined skip text and makes next advance.
     */
    private void initPagerButtons(final int pPosition) {
        if(pPosition == 3){
            findViewById(R.id.tutorial_skip_text).setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.tutorial_next_button)).setText(getResources().getString(R.string.tutorial_next2).toUpperCase());
            setFont(findViewById(R.id.tutorial_next_button) , "Montserrat-Regular");
            findViewById(R.id.tutorial_next_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isNeedToFinish){
                        finishActivity();
                    } else {
                        // The flag is written before StartActivity is launched, so the tutorial
                        // counts as seen once the user leaves it this way.
                        MGPrefsCacheManager.getInstance().putInCashe("is_tutorial_showed" , true);
                        startNewActivity(new Intent(TutorialActivity.this , StartActivity.class));
                    }
                }
            });
        } else{
            findViewById(R.id.tutorial_skip_text).setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString(getString(R.string.tutorial_skip).toUpperCase());
            // The underline span runs from 0 to the full length, so the whole text is underlined.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            ((TextView)findViewById(R.id.tutorial_skip_text)).setText(content);
            setFont(findViewById(R.id.tutorial_skip_text) , "Montserrat-Regular");
            findViewById(R.id.tutorial_skip_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isNeedToFinish){
                        finishActivity();
                    } else{
                        MGPrefsCacheManager.getInstance().putInCashe("is_tutorial_showed" , true);
                        startNewActivity(new Intent(TutorialActivity.this , StartActivity.class));
                    }
                }
            });
            ((TextView)findViewById(R.id.tutorial_next_button)).setText(getResources().getString(R.string.tutorial_next));
            setFont(findViewById(R.id.tutorial_next_button) , "Montserrat-Regular");
            findViewById(R.id.tutorial_next_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pPosition is fixed for each binding. For example, on page 1 this moves to
                    // page 2, whose onPageSelected then rebinds the button with 2.
                    mTutorialViewPager.setCurrentItem(pPosition + 1);
                }
            });
        }
    }

    /**
     * Rebuilds the indicator row from scratch. It removes the old dots, then adds pCount image
     * views: the one at position gets shape_pagination and the rest get shape_pagination_select. A
     * count of 0 or 1 draws nothing and leaves the row as it was.
     */
    public void drawPagination(int position, int pCount) {
        if(pCount > 1){
            ((LinearLayout) findViewById(R.id.tutorial_pager_layout)).removeAllViews();
            for(int j = 0; j < pCount; j++){
                ImageView imageView = new ImageView(this);
                // Padding is horizontal only, with 10 passed through getDensity on each side.
                imageView.setPadding(getDensity(10), 0 , getDensity(10), 0);
                if(position == j){
                    imageView.setImageResource(R.drawable.shape_pagination);
                } else {
                    imageView.setImageResource(R.drawable.shape_pagination_select);
                }
                ((LinearLayout)findViewById(R.id.tutorial_pager_layout)).addView(imageView);
            }
        }
    }
}
