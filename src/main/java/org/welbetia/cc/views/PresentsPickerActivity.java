/*
 * Offers five fixed colour presets as clickable items and returns the chosen one to the calling
 * screen as a result bundle. onCreate attaches this activity as the click listener for each item
 * and for the surrounding content view. onClick matches the clicked view's id against the items
 * and finishes through finishWithResult with RESULT_OK and the preset's bundle. A click on
 * anything else, such as the background content, finishes with RESULT_CANCELED and no extras.
 */
package org.welbetia.cc.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.welbetia.cc.R;
import org.welbetia.cc.base.BaseActivity;
import org.welbetia.cc.base.HomeActivityBase;
import org.welbetia.cc.model.ColorSettings;

public class PresentsPickerActivity extends BaseActivity implements View.OnClickListener {

    private static final ColorSettings nightShiftPreset = new ColorSettings(130, 17, 0, 11, 100);
    private static final ColorSettings candlePreset = new ColorSettings(165, 38, 11, 10, 37);
    private static final ColorSettings warmPreset = new ColorSettings(195, 88, 0, 22, 10);
    private static final ColorSettings coolPreset = new ColorSettings(0, 32, 203, 19, 36);
    private static final ColorSettings lampPreset = new ColorSettings(178, 45, 21, 46, 28);

    /**
     * The result intent names HomeActivityBase but is only handed to setResult, so it serves as
     * the data returned to the caller. With a null bundle it carries no extras.
     */
    private void finishWithResult(Bundle result, boolean changed) {
        Intent resultIntent = new Intent(this, HomeActivityBase.class);
        if (null != result) {
            resultIntent.putExtras(result);
        }
        setResult((changed) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
        finish();
    }

    private View getNightShiftItem() {
        return findViewById(R.id.item_night_shift);
    }

    private View getCandleItem() {
        return findViewById(R.id.item_candle);
    }

    private View getWarmItem() {
        return findViewById(R.id.item_warm);
    }

    private View getCoolItem() {
        return findViewById(R.id.item_cool);
    }

    private View getLampItem() {
        return findViewById(R.id.item_lamp);
    }

    private View getHomeContent() {
        return findViewById(R.id.content_home);
    }

    /**
     * Each item's id is looked up again through findViewById on every click rather than cached.
     * When the content view is clicked, no branch matches, changed stays false, selectedPreset
     * stays null, and toBundle is never called.
     */
    @Override
    public void onClick(View view) {
        ColorSettings selectedPreset = null;
        boolean changed = false;
        if (view.getId() == getNightShiftItem().getId()) {
            selectedPreset = nightShiftPreset;
            changed = true;
        } else if (view.getId() == getCandleItem().getId()) {
            selectedPreset = candlePreset;
            changed = true;
        } else if (view.getId() == getWarmItem().getId()) {
            selectedPreset = warmPreset;
            changed = true;
        } else if (view.getId() == getCoolItem().getId()) {
            selectedPreset = coolPreset;
            changed = true;
        } else if (view.getId() == getLampItem().getId()) {
            selectedPreset = lampPreset;
            changed = true;
        }
        this.finishWithResult(changed ? selectedPreset.toBundle() : null, changed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_home_presents);

        getNightShiftItem().setOnClickListener(this);
        getCandleItem().setOnClickListener(this);
        getWarmItem().setOnClickListener(this);
        getCoolItem().setOnClickListener(this);
        getLampItem().setOnClickListener(this);

        // Gives a click outside the preset items a way to dismiss the picker, which then returns a
        // cancelled result.
        getHomeContent().setOnClickListener(this);
    }
}
