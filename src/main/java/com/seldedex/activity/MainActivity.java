/*
 * Runs the radio player screen: it calls bindRadioService() in onStart and unbindService in
 * onStop, and once the service connects it registers itself as both playback and sleep-timer
 * listener and copies the service's current state into the UI. Playback callbacks drive the play
 * button, the spinning phonograph, the title, artist and cover text via updateStatus, the
 * visualizer, and the sleep-timer card, which also changes the bottom sheet's peek height. The
 * option grid is built from remote-config links, and the popup menu shares the current song or
 * exits. A volume seek bar mirrors the music stream, and the hardware volume keys move it. The
 * static resumed flag, set in onResume and cleared in onPause, keeps interstitial ads from
 * appearing on PLAY updates while the screen is not in the foreground.
 */
package com.seldedex.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.seldedex.R;

import common.base.adapter.OptionMenuAdapter;
import common.base.listener.BitmapCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.syrorio.universalradio.CountdownTimer;
import net.syrorio.universalradio.PlaybackState;
import net.syrorio.universalradio.RadioView;
import net.syrorio.universalradio.constants.Defaults;
import net.syrorio.universalradio.glide.ImageLoader;
import net.syrorio.universalradio.model.DialogInfo;
import net.syrorio.universalradio.model.MenuEntry;
import net.syrorio.universalradio.preferences.RemoteConfigStore;
import net.syrorio.universalradio.support.AdManager;
import net.syrorio.universalradio.support.AnalyticsTracker;
import net.syrorio.universalradio.support.AppIdentity;
import net.syrorio.universalradio.support.AppSettings;
import net.syrorio.universalradio.support.DialogHelper;
import net.syrorio.universalradio.support.DisplayUtils;
import net.syrorio.universalradio.support.Navigator;
import net.syrorio.universalradio.support.Permissions;
import net.syrorio.universalradio.support.TimeUtils;
import net.syrorio.universalradio.support.VisualizerController;
import net.syrorio.universalradio.support.status.StatusController;
import net.syrorio.universalradio.utils.CustomTab.CustomTabLauncher;
import net.syrorio.universalradio.view.VisualizerView;

/**
 * Acts as the service's RadioView listener and its CountdownTimer tick listener, and as the click
 * listener for the play button and cover image.
 */
public class MainActivity extends BaseRadioActivity implements Defaults, View.OnClickListener, RadioView, CountdownTimer.TickListener {

	/**
	 * Static, so it is shared by every instance of this activity; showInfo reads it to decide
	 * whether an interstitial may be shown.
	 */
	protected static boolean resumed = false;

	private AppCompatActivity activity;
	private Context context;
	private AudioManager audioManager;
	private SeekBar volumeBar;
	private ImageButton drawerButton, moreButton;
	private View playerSheet;
	/**
	 * Holds the rotation that is currently running; startSpin and stopSpin cancel it and set it to
	 * null, so no more than one spin is attached at a time.
	 */
	private RotateAnimation spinAnimation;
	/**
	 * Flipped on every onTick, so the sleep-timer text alternates between the formatClock and
	 * formatSpaced forms from one tick to the next.
	 */
	boolean showClock = true;
	private BottomSheetBehavior bottomSheet;
	private TextView sleepTimerText;
	private ImageView phonograph;
	private ImageButton playButton;
	private TextView stationName;
	private CardView sleepTimerCard;
	private VisualizerController visualizerController;
	private VisualizerView visualizer;
	private StatusController statusController;
	/**
	 * Starts true and is cleared the first time the update dialog is shown, so each activity
	 * instance shows that dialog at most once, even though onServiceConnected runs again after
	 * every rebind.
	 */
	private boolean updateCheckPending = true;
	private RecyclerView menuRecycler;
	private OptionMenuAdapter menuAdapter;
	private List<MenuEntry> menuItems;
    private RemoteConfigStore appConfig;

	ImageView coverImage;
	TextView songTitle;
	TextView artistName;
	AppSettings preferences;
	String appVersion;

    private NestedScrollView scrollView;
	WebView permissionWebView;

	/**
	 * About and Sleep Timer are always added; after them comes one entry for each remote-config
	 * link that is not empty, in this fixed order. For example, with only the website and YouTube
	 * set, the grid shows four tiles. appConfig must already be assigned, which onCreate does
	 * before it calls this method.
	 */
	private void buildOptionMenu() {
		menuRecycler = findViewById(R.id.rvOptionMenu);
		menuItems = new ArrayList<>();

		menuItems.add(new MenuEntry("About", "about", "", "", R.drawable.ic_info_squared));
		menuItems.add(new MenuEntry("Sleep Timer", "sleep_timer", "", "", R.drawable.ic_time_span));
		if (!appConfig.getWebsiteUrl().equals("")) {
			menuItems.add(new MenuEntry("Website", "website", appConfig.getWebsiteUrl(), "", R.drawable.ic_website));
		}
		if (!appConfig.getFacebookUrl().equals("")) {
			menuItems.add(new MenuEntry("Facebook", "facebook", appConfig.getFacebookUrl(), "", R.drawable.ic_facebook_squared));
		}
		if (!appConfig.getTwitterUrl().equals("")) {
			menuItems.add(new MenuEntry("Twitter", "twitter", appConfig.getTwitterUrl(), "", R.drawable.ic_twitter_squared));
		}
		if (!appConfig.getInstagramUrl().equals("")) {
			menuItems.add(new MenuEntry("Instgram", "instgram", appConfig.getInstagramUrl(), "", R.drawable.ic_instagram));
		}
		if (!appConfig.getGooglePlusUrl().equals("")) {
			menuItems.add(new MenuEntry("Google Plus", "google_plus", appConfig.getGooglePlusUrl(), "", R.drawable.ic_google_plus_squared));
		}
		if (!appConfig.getPinterestUrl().equals("")) {
			menuItems.add(new MenuEntry("Pinterest", "pinterest", appConfig.getPinterestUrl(), "", R.drawable.ic_pinterest));
		}
		if (!appConfig.getWhatsappNo().equals("")) {
			menuItems.add(new MenuEntry("WhatsApp", "whatsapp", appConfig.getWhatsappNo(), "", R.drawable.ic_whatsapp));
		}
		if (!appConfig.getLineUrl().equals("")) {
			menuItems.add(new MenuEntry("Line", "line", appConfig.getLineUrl(), "", R.drawable.ic_line));
		}
		if (!appConfig.getPeriscopeUrl().equals("")) {
			menuItems.add(new MenuEntry("Periscope", "periscope", appConfig.getPeriscopeUrl(), "", R.drawable.ic_periscope));
		}
		if (!appConfig.getLinkedinUrl().equals("")) {
			menuItems.add(new MenuEntry("Linkedin", "linkedin", appConfig.getLinkedinUrl(), "", R.drawable.ic_linkedin));
		}
		if (!appConfig.getYoutubeUrl().equals("")) {
			menuItems.add(new MenuEntry("Youtube", "youtube", appConfig.getYoutubeUrl(), "", R.drawable.ic_youtube));
		}
		if (!appConfig.getMixcloudUrl().equals("")) {
			menuItems.add(new MenuEntry("Mixcloud", "mixcloud", appConfig.getMixcloudUrl(), "", R.drawable.ic_mixcloud));
		}
		menuRecycler.setHasFixedSize(true);
		int numberOfColumns = DisplayUtils.calculateColumnCount(context, 100.0F);
		menuRecycler.setLayoutManager(new GridLayoutManager(context, numberOfColumns));
		menuAdapter = new OptionMenuAdapter(activity, menuItems);
		menuRecycler.setAdapter(menuAdapter);
	}

	/**
	 * Today's date as a yyyyMMdd string is checked against LAST_LAUNCH_DATE, which defaults to
	 * "nodate". Only the dialog's Skip button stores that key, so after a skip the permission
	 * dialog is not offered again until the date string changes.
	 */
	private void checkLaunchDate(){
		String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
		String lastLaunchDate = preferences.getSetting("LAST_LAUNCH_DATE", "nodate");
		if(!lastLaunchDate.contains(currentDate)) {
			showPermissionDialog(this, Permissions.requiredPermissions);
		}
	}

	/**
	 * Has no effect when nothing is spinning. It clears the view's animation and drops the
	 * reference so that a later startSpin builds a fresh rotation.
	 */
	private void stopSpin() {
		try {
			if (phonograph != null) {
				if (spinAnimation != null) {
					phonograph.clearAnimation();
					spinAnimation.cancel();
					spinAnimation = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any running spin is cancelled before a new one is built. The new rotation pivots on the
	 * view's centre and turns 2160 degrees, which is six turns, over 180000 ms: one turn every 30
	 * seconds, repeated 1000 times.
	 */
	private void startSpin() {
		try {
			if (phonograph != null) {
				if (spinAnimation != null) {
					phonograph.clearAnimation();
					spinAnimation.cancel();
					spinAnimation = null;
				}
				spinAnimation = new RotateAnimation(0, 2160, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f) {
					private boolean started;

					// On the first frame the animation is asked for, its start time is pinned to
					// that frame's time, so the 180000 ms run is measured from the first drawn
					// frame.
					@Override
					public boolean getTransformation(long currentTime, Transformation outTransformation) {
						if (!started) {
							started = true;
							setStartTime(currentTime);
						}
						return super.getTransformation(currentTime, outTransformation);
					}
				};
				spinAnimation.setDuration(180000);
				spinAnimation.setRepeatCount(1000);
				phonograph.startAnimation(spinAnimation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Share sends an empty string unless the conditions below hold. Exit asks for confirmation
	 * while audio is playing and otherwise closes every activity in the task with a slide
	 * transition.
	 */
	private void showPopupMenu(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		popup.inflate(R.menu.option_menu);

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.share) {
					String resultMessage = "";
					String currentTitle = "";
					String currentArtist = "";

					if (songTitle.getText() != null) {
						currentTitle = songTitle.getText().toString();
					}

					if (artistName.getText() != null) {
						currentArtist = artistName.getText().toString();
					}

					// A song line is built only while the service reports PLAY and the title is
					// neither the app tag nor a connecting message. The trimmed title and artist
					// remove the spaces left around the "~" that updateStatus split on.
					if (radioService.isPlaying()
							&& radioService.getState().matches(PlaybackState.PLAY)
							&& !currentTitle.equals(getString(R.string.app_tag))
							&& !currentTitle.contains(getString(R.string.connecting))) {

						resultMessage = "I'm listening, \"" + currentTitle.trim() + " - " + currentArtist.trim()
								+ "\" On " + getString(R.string.app_name_full) + ".";
					}

					AppIdentity.shareText(activity, resultMessage);
					return true;

				} else if (item.getItemId() == R.id.exit) {
					String title = getString(R.string.confirm);
					String msg = getString(R.string.exit_msg);
					int id = R.drawable.ic_exit_confirmation;
					boolean cancelable = true;
					DialogInfo dialogInfo = new DialogInfo("dialog_type_exit", title, msg, id, cancelable);

					// When no service is bound, the exit item does nothing but still reports that
					// it handled the click.
					if (radioService != null) {
						if (radioService.isPlaying()) {

							DialogHelper.showDialog(activity, dialogInfo, radioService);

						} else {
							finishAffinity();
							overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
						}
					}
					return true;
				}

				return false;
			}
		});

		popup.show();
	}

	/**
	 * Returns without showing anything if every permission is already granted; below API 23 no
	 * check runs at all, so it always returns early there. Otherwise it shows the local
	 * permissions.html page in a non-cancelable dialog with three buttons: Settings, Ask and Skip.
	 */
	private void showPermissionDialog(final AppCompatActivity activity, final String[] permissions) {
		boolean requestPermission = false;
		for(String permission : permissions) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					requestPermission = true;
				}
			}
		}
		if (!requestPermission) {
			return;
		}
        permissionWebView = new WebView(this.context);
        permissionWebView.loadUrl("file:///android_asset/permissions.html");
		permissionWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CustomTabLauncher.openUrl(context, url);
				return true;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogThemeOrange);
		builder.setTitle(R.string.permission_request);
		builder.setView(permissionWebView);
		builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The "package" URI scheme points the app-details settings screen at this app's
				// own entry.
				Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", MainActivity.this.activity.getPackageName(), null));
				MainActivity.this.activity.startActivity(intent);
			}
		});
		builder.setNeutralButton(R.string.btn_ask, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Request code 1 matches none of the cases in onRequestPermissionsResult, so
					// its result goes through the default branch.
					activity.requestPermissions(permissions, 1);
				}
			}
		});
		builder.setNegativeButton(R.string.btn_skip, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
				preferences.putSetting("LAST_LAUNCH_DATE", currentDate);
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		// Back presses and taps outside cannot close the dialog, so the user has to leave through
		// one of its three buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

    /**
     * Converts dp to pixels using the screen density and truncates the result; for example, 72 dp
     * at density 2.0 gives 144 px.
     */
    private int dpToPx(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, activity.getResources().getDisplayMetrics());
    }

    private void loadCover(String url){
		// The station logo drawable is passed twice, in the two drawable slots of
		// ImageLoader.loadImage. The callback puts the loaded bitmap into the cover view.
		ImageLoader.loadImage(context, url, coverImage, R.drawable.surffm_logo, R.drawable.surffm_logo, new BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				coverImage.setImageBitmap(bitmap);
			}
		});
    }

    /**
     * Returns false without doing anything if the sheet is already collapsed. Otherwise it
     * collapses the sheet, clears the minimize description and returns true. onCreate calls it so
     * the sheet starts out collapsed.
     */
    public boolean collapseSheet() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            return false;
        }
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        playerSheet.setContentDescription(null);
        return true;
    }

	/**
	 * The peek height is 72 dp, plus the timer card's height minus 10 px while the service reports
	 * a positive timer position. For example, at density 2.0 with a 60 px card, the peek height is
	 * 144 + 50 = 194 px.
	 */
	protected void updatePlayerSheet() {
		long timerProgress = radioService.getTimerPosition();
		boolean hasTimer = timerProgress > 0L;

        if (hasTimer) {
            sleepTimerCard.setVisibility(View.VISIBLE);
            int paddingSleepTimer = (sleepTimerCard.getHeight()-10);
            bottomSheet.setPeekHeight(dpToPx(72) + paddingSleepTimer);
        } else {
        	sleepTimerCard.setVisibility(View.GONE);
			bottomSheet.setPeekHeight(dpToPx(72));
        }
	}

	@Override
	public void onTick(long seconds) {
		sleepTimerCard.setVisibility(View.VISIBLE);
		sleepTimerText.setText(showClock ? String.format("%s - %s", getString(R.string.sleep_timer),
				TimeUtils.formatClock(seconds)) : String.format("%s - %s", getString(R.string.sleep_timer),
				TimeUtils.formatSpaced(seconds)));

		int paddingSleepTimer = (sleepTimerCard.getHeight()-10);
		bottomSheet.setPeekHeight(dpToPx(72) + paddingSleepTimer);
		showClock = !showClock;
	}

	@Override
	public void showInfo(String msg, PlaybackState state) {
		updateStatus(msg, state);
		if (state == PlaybackState.PLAY) {
			if(radioService.isTitleShown() && resumed) {
				AdManager adManager = AdManager.getInstance(context);
				adManager.showInterstitial();
			}
		}
	}

	@Override
	public void onPlay(PlaybackState state) {
		if (visualizer != null && radioService.getPlayer() != null) {
			updateVisualizer();
		}
	}

	/**
	 * Also starts or stops the phonograph spin, so every place that changes the button keeps the
	 * two in step.
	 */
	protected void setPlayingUi(boolean isPlaying) {
		playButton.setImageResource(isPlaying ? R.drawable.ic_pause_white : R.drawable.ic_play_arrow_white);
		if (isPlaying) {
			startSpin();
		} else {
			stopSpin();
		}
	}

	@Override
	public void onTimerStart(long seconds) {
		sleepTimerCard.setVisibility(View.VISIBLE);
	}

	@Override
	public void showMessage(String msg, PlaybackState state) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnecting(PlaybackState state) {
		setPlayingUi(true);
		updateStatus(getString(R.string.connecting_with_points), state);
	}

	@Override
	public void onTimerStop(long seconds) {
		sleepTimerCard.setVisibility(View.GONE);
		bottomSheet.setPeekHeight(dpToPx(72));
	}

	@Override
	public void showStopped(String msg, PlaybackState state) {
		updateStatus(msg, state);

		setPlayingUi(false);
		visualizerController.release();
	}

	/**
	 * The title is parsed in two steps. First, "<br>" separates the display text from the cover
	 * URL; without it, the text falls back to "radio name ~ website host" and the cover to the
	 * logo. Second, "~" separates the title from the artist. For example, "Song ~ Band<br> cover"
	 * gives the cover "cover", the title "Song " and the artist " Band".
	 */
	protected void updateStatus(String title, PlaybackState state) {
		Log.d("updateStatus", state.toString());

		String displayTitle;
		String coverUrl;

		if (title.contains("<br>")) {
			String split[] = title.split("<br>");
			displayTitle = split[0];
			coverUrl = split[1].trim();
		} else {
			displayTitle = String.format("%s ~ %s", appConfig.getRadioName(), appConfig.getWebsiteHost());
			coverUrl = appConfig.getLogoUrl();
		}

		String currentTitle;
		String currentArtist;
		if (displayTitle.contains("~")) {
			String split[] = displayTitle.split("~");
			currentTitle = split[0];
			currentArtist = split[1];
		} else {
			currentTitle = appConfig.getRadioName();
			currentArtist = appConfig.getWebsiteHost();
		}

		// CONNECTING and RESUMING only show a connecting status. Every other state resets that
		// status first; PLAY renders the parsed parts as HTML, DEFAULT, PAUSE and STOP put back
		// fixed strings, and any state outside these four changes nothing more.
		if (!state.matches(PlaybackState.CONNECTING) && !state.matches(PlaybackState.RESUMING)) {
			statusController.reset();
			switch (state) {
				// PAUSE and STOP write the app name into stationName and leave artistName
				// untouched.
				case PAUSE:
					songTitle.setText(getString(R.string.app_tag));
					stationName.setText(getString(R.string.app_name));
					break;
				case DEFAULT:
					songTitle.setText(getString(R.string.welcome));
					artistName.setText(getString(R.string.app_tag));
					coverUrl = appConfig.getLogoUrl();
					loadCover(coverUrl);
					break;
				case PLAY:
					songTitle.setText(Html.fromHtml(currentTitle));
					artistName.setText(Html.fromHtml(currentArtist));
					loadCover(coverUrl);
					break;
				case STOP:
					songTitle.setText(getString(R.string.app_tag));
					stationName.setText(getString(R.string.app_name));
					coverUrl = appConfig.getLogoUrl();
					loadCover(coverUrl);
					break;
			}
		} else {
			statusController.showStatus(songTitle, getString(R.string.connecting), null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == playButton.getId()) {
			if (radioService == null) return;
			if (radioService.isPlaying()) {
				radioService.stopPlayback();
				scrollView.fullScroll(View.FOCUS_UP);
				AdManager adManager = AdManager.getInstance(context);
				adManager.showInterstitial();
			} else {
				// The permission dialog is only shown here; the connect on the next line goes
				// ahead whether the dialog appears or not.
				checkLaunchDate();
				radioService.connect();
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		}

		if (v.getId() == coverImage.getId()) {
		}
	}

	/**
	 * The order matters: the views and statusController must exist, and appConfig must be fetched,
	 * before buildOptionMenu runs, and the sheet behavior has to be attached before collapseSheet.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		activity = this;
		context = activity.getApplicationContext();

		setupWindow();

		setupToolbar();

		setToolbarTitle(getString(R.string.app_name));

		preferences = new AppSettings(this.context);

		drawerButton = findViewById(R.id.imgBtnDrawerMenu);
		moreButton = findViewById(R.id.imgBtnMoreOption);
		playerSheet = findViewById(R.id.player_sheet);
		bottomSheet = BottomSheetBehavior.from(playerSheet);
		collapseSheet();
		phonograph = findViewById(R.id.phonographPlayer);
		playButton = findViewById(R.id.player_playback_button);
		stationName = findViewById(R.id.station_name);
		sleepTimerCard = findViewById(R.id.cv_sleep_timer);
		sleepTimerText = findViewById(R.id.sleep_timer);
        scrollView = findViewById(R.id.nsvContentMain);

		visualizer = findViewById(R.id.visualization);
		visualizer.setRectWidth(8);

		visualizerController = new VisualizerController(context, visualizer, stationName);

		TextView toolbarTitle = findViewById(R.id.toolbarTitle);
		ImageView bgImgView = findViewById(R.id.bgImgView);
		CardView coverImgContainer = findViewById(R.id.cv_cover_img);
		CardView volumeControllerContainer = findViewById(R.id.cv_volume_controller);

		coverImage = findViewById(R.id.cover_img);
		Bitmap defaultCover = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tonearm);

		songTitle = findViewById(R.id.song_title);
		artistName = findViewById(R.id.artist_name);
		songTitle.setSelected(true);
		artistName.setSelected(true);
		statusController = new StatusController();
		appConfig = RemoteConfigStore.getInstance(this.context);
		appVersion = appConfig.getAppVersion();

		buildOptionMenu();

		// DEFAULT_ENABLED comes from the Defaults interface, and it controls whether this screen's
		// visit is logged.
		if (DEFAULT_ENABLED) {
			AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
			analyticsTracker.logPageVisit(MainActivity.class);
		}

		// Both volumes stay 0 if no AudioManager is returned, which gives the seek bar a range of
		// 0 to 0.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int maxVolume = 0;
		int currentVolume = 0;

		if (audioManager != null) {
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		if (audioManager != null) {
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		volumeBar = findViewById(R.id.volume_seek_bar);
		volumeBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorSeekBar), PorterDuff.Mode.SRC_IN);
		volumeBar.setMax(maxVolume);
		volumeBar.setProgress(currentVolume);
		volumeBar.setKeyProgressIncrement(1);

		// Hardware volume keys target the music stream, although onKeyDown takes the two volume
		// keys itself.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Runs for programmatic changes from onKeyDown as well as for drags, so the seek bar
			// is the single path to the stream volume. ADJUST_SAME is 0, so no flags are passed
			// with the new volume.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
						AudioManager.ADJUST_SAME);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Expands a collapsed sheet; any other state, including dragging or settling, collapses
		// it, and the accessibility description follows the new state.
		drawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED){
					bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
					playerSheet.setContentDescription(getString(R.string.descr_player_sheet_button_minimize));
				}
				else{
					bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
					playerSheet.setContentDescription(null);
				}
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});

		//PLAYER
        playerSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the same expand-or-collapse toggle as the drawer button.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    playerSheet.setContentDescription(getString(R.string.descr_player_sheet_button_minimize));
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    playerSheet.setContentDescription(null);
                }
            }
        }); visualizer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the visualizer opens the full-screen visualizer activity through
				// Navigator.
				Navigator.getInstance().navigateTo(activity, VisualizerViewActivity.class, false);
			}
		});

		// The banner is requested on every onCreate, so a recreate loads it again.
		AdView adView = findViewById(R.id.adView);
		AdManager adManager = AdManager.getInstance(context);
		adManager.loadBanner(adView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				volumeBar.setProgress(volumeBar.getProgress() + 1);
				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				volumeBar.setProgress(volumeBar.getProgress() - 1);
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}

	}

	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	/**
	 * Click listeners are attached here, after onCreate has found the views; onServiceConnected
	 * attaches the play listener again.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		playButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);
	}

	/**
	 * Only the first entry of grantResults is read, and the result is stored in the static flags
	 * on Permissions. A granted 111 calls recreate through the activity field, which refers to
	 * this same activity.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean isGranted;

		switch (requestCode) {

			// Each case sets only its own flag. A granted 111 result recreates at once and returns.
			// An empty grantResults array, as from a cancelled request, counts as denied.
			case 111:
				if (grantResults.length > 0 && grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {
					isGranted = true;
					Permissions.recordAudioGranted = true;
				} else {
					isGranted = false;
				}
				if (!isGranted) {
					Toast.makeText(this, getResources().getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
					Permissions.recordAudioGranted = false;
				} else {
					activity.recreate();
					return;
				}
				break;

			case 101:
				if (grantResults.length > 0 && grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {
					isGranted = true;
					Permissions.writeStorageGranted = true;
				} else {
					isGranted = false;
				}

				if (!isGranted) {
					Toast.makeText(this, getResources().getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
					Permissions.writeStorageGranted = false;
				}
				break;

			case 114:
				if (grantResults.length > 0 && grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {
					isGranted = true;
					Permissions.callPhoneGranted = true;
				} else {
					isGranted = false;
				}

				if (!isGranted) {
					Toast.makeText(this, getResources().getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
					Permissions.callPhoneGranted = false;
				}
				break;

			default:
				break;
		}

		// Reached for every request code but a granted 111, unknown ones included.
		recreate();
	}

	/**
	 * An interstitial is preloaded on every resume, so showInfo and the stop tap have one ready.
	 */
	protected void onResume() {
		super.onResume();
		resumed = true;
		AdManager adManager = AdManager.getInstance(context);
		adManager.loadInterstitial(activity);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		radioService.setTimerListener(this);
		radioService.setListener(this);
		playButton.setOnClickListener(this);

		boolean isPlaying = radioService.isPlaying();
		setPlayingUi(isPlaying);
		updateStatus(radioService.getCurrentTitle(), radioService.getState());
		updatePlayerSheet();

		if (visualizer != null && radioService.getPlayer() != null) {
			updateVisualizer();
		}

		// The update dialog appears only when the remote-config version string differs from
		// "1.0.0", and only once per instance.
		if (updateCheckPending && !appVersion.equals("1.0.0")) {
			String title = getString(R.string.update_available);
			String msg = getString(R.string.update_details);
			int id = R.drawable.ic_updates_available;
			boolean cancelable = true;
			DialogInfo dialogInfo = new DialogInfo("dialog_type_update", title, msg, id, cancelable);
			DialogHelper.showDialog(activity, dialogInfo, null);

			updateCheckPending = !updateCheckPending;
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		super.onServiceDisconnected(className);
		Log.d("TimeLife", "onServiceDisconnected");
	}

	/**
	 * Paired with onStop: the service is bound on every start and unbound on every stop, so
	 * onServiceConnected runs again each time the screen returns.
	 */
	protected void onStart() {
		super.onStart();
		bindRadioService();
	}

	protected void onStop() {
		super.onStop();
		unbindService(this);
	}

	/**
	 * Passes the player's audio session id to the visualizer controller. It dereferences
	 * radioService without a check, and onPlay and onServiceConnected call it only while a service
	 * is bound.
	 */
	public void updateVisualizer() {
		if (radioService.getPlayer() != null) {
			int audioSessionId = radioService.getPlayer().getAudioSessionId();

			if (visualizer != null) {
				visualizerController.start(audioSessionId);
			}
		}
	}
}
