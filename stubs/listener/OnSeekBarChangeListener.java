// Stand-in for the maker's shared view library (com.lfj, not served): a plain working version of it.
package listener;

import com.lfj.common.view.seekbar.SeekBar;

/**
 * Hears a seek bar: each change of its progress and the start and end of a drag.
 */
public interface OnSeekBarChangeListener {

    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(SeekBar seekBar);

    void onStopTrackingTouch(SeekBar seekBar);
}
