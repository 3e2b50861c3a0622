/*
 * Searches celebrities as the user types and lists the results. Each new query text goes to
 * searchCelebrities, which records the keyword in searchKeyword, empties the map and adapter, and
 * sends the request 200 ms later. A reply to action 34 is accepted only when the keyword it echoes
 * still equals searchKeyword. Each parsed CelebrityProfile is then added on the UI thread to
 * celebrityMap and the adapter, while replies to action 1063 flip the follow state of a profile
 * already in the map. The listener is registered in onCreate and removed in onDestroy with the
 * same action array.
 */
package com.lantazo.newsfeed.celebrity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CelebritySearchActivity extends BaseToolbarActivity implements PacketListener, View.OnClickListener
{

	private String logTag = "CelebritySearchActivity";

	private Toolbar toolbar;
	private TextView titleText;
	private LinearLayout backSelectionLayout;
	private SearchView searchView;
	private RecyclerView recyclerView;
	private CelebrityFollowingAdapter celebrityAdapter;
	private String userIdentity;
	/**
	 * Keyed by user table id. LinkedHashMap keeps results in arrival order, and the key check in
	 * the action 34 handler drops a second profile with the same id.
	 */
	private LinkedHashMap<Long, CelebrityProfile> celebrityMap;
	private EditText searchEditText;
	private SearchView.SearchAutoComplete searchAutoComplete;
	private TextView noCelebrityText;

	private int[] actionIds = { 34, 1063 };
	private LinearLayout searchHolderLayout;

	/**
	 * volatile because it is written on the UI thread and read on the thread that delivers
	 * packets, where each reply's keyword is compared against it.
	 */
	private volatile String searchKeyword = "";
	/**
	 * Compared case-insensitively with each new query text; when they match, no search is started.
	 */
	private String lastSearchKeyword = "";

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.actionbar_back_selection_LL:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.celebrity_search_main_layout);

		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, CelebritySearchActivity.this);

		userIdentity = UserHelper.getInstance(App.getContext()).getUserProfile().getUserIdentity();

		// Order matters: setupActionBar assigns toolbar, which setupSearchView searches for its
		// views. The query listeners set up there also use the adapter and the no-result text
		// created by setupRecyclerView.
		initCelebrityMap();

		setupActionBar();
		setupRecyclerView();
		setupSearchView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, CelebritySearchActivity.this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onReceivedMessage(Packet packet)
	{
		try
		{
			JSONObject jsonObject = packet.getJsonObject();
			int _action = packet.getAction();

			ShareHelper.debugLog(logTag, jsonObject + " Celebrity search jsonObject ");

			switch (_action)
			{
				case 34:
				{
					final boolean sucs = jsonObject.getBoolean(ApiKeys.success);
					// The keyword the server echoes back under ApiKeys.schedulePeriod; a reply
					// without that key gets "".
					final String mSearchKeyword = jsonObject.has(ApiKeys.schedulePeriod)
							? jsonObject.getString(ApiKeys.schedulePeriod)
							: "";
					// optInt returns 0 when "pType" is missing, so such a reply adds nothing and
					// clears nothing.
					final int profileType = jsonObject.optInt("pType");

					ShareHelper.debugLog(logTag,
							" Celebrity search " + mSearchKeyword + " mSearchKeyword " + searchKeyword);

					// A successful reply for an older keyword falls to the else branch, where the
					// UI-thread recheck of the keyword makes it a no-op. Example: the user types
					// "ab" then "abc"; the reply echoing "ab" no longer equals searchKeyword and
					// is ignored.
					if (sucs && mSearchKeyword.equals(searchKeyword))
					{
						// Only profile type 10 replies carrying a list are parsed; a type-10
						// success without the list leaves the screen as it is.
						if (jsonObject.has("searchedcontaclist") && profileType == 10)
						{
							JSONArray jSearchedcontaclist = jsonObject.getJSONArray("searchedcontaclist");

							for (int i = 0; i < jSearchedcontaclist.length(); i++)
							{

								JSONObject jObject = (JSONObject) jSearchedcontaclist.get(i);

								// Each field is set only when its key is present; otherwise the
								// value the constructor left stays.
								CelebrityProfile celebrityProfileDTO = new CelebrityProfile("");

								if (jObject.has(ApiKeys.firstName))
								{
									celebrityProfileDTO.setFirstName(jObject.getString(ApiKeys.firstName));
								}

								if (jObject.has("utId"))
								{
									celebrityProfileDTO.setUserTableId(jObject.getLong("utId"));
								}

								if (jObject.has(ApiKeys.uniqueUserId))
								{
									celebrityProfileDTO.setUserIdentity(jObject.getString(ApiKeys.uniqueUserId));
								}

								if (jObject.has(ApiKeys.profileImage))
								{
									celebrityProfileDTO.setImagePath(jObject.getString(ApiKeys.profileImage));
								}

								if (jObject.has(ApiKeys.country))
								{
									celebrityProfileDTO.setCountry(jObject.getString(ApiKeys.country));
								}

								if (jObject.has("celebInfo"))
								{
									JSONObject celInfo = jObject.getJSONObject("celebInfo");
									if (celInfo.has("cat"))
									{
										JSONArray catArray = celInfo.getJSONArray("cat");
										ShareHelper.errorLog(logTag, "CatArray: " + catArray);

										String[] catArrays = new String[catArray.length()];

										for (int k = 0; k < catArray.length(); k++)
										{
											catArrays[k] = catArray.getString(k);
											ShareHelper.errorLog(logTag, "CatArray long: " + catArrays[k]);
										}
										celebrityProfileDTO.setCat(catArrays);
									}
									if (celInfo.has("mmsg"))
									{
										celebrityProfileDTO.setMoodMSG(celInfo.getString("mmsg"));
									}
									if (celInfo.has("pcount"))
									{
										celebrityProfileDTO.setpCount(celInfo.getInt("pcount"));
									}
									if (celInfo.has("fcount"))
									{
										celebrityProfileDTO.setfCount(celInfo.getInt("fcount"));
									}
									if (celInfo.has("isFollower"))
									{
										celebrityProfileDTO.setIsFollower(celInfo.getBoolean("isFollower"));

									}
								}

								ShareHelper.debugLog(logTag, " Celebrity search " + mSearchKeyword
										+ " celebrityProfileDTO getCountry " + celebrityProfileDTO.getCountry());
								// A final copy so the anonymous Runnable can capture this item.
								final CelebrityProfile celebrityProfile = celebrityProfileDTO;
								{
									// The map and the adapter are only touched on the UI thread,
									// with one post per item.
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											// The keyword is checked again because it can change
											// between posting and running. A profile whose user
											// table id is already listed is skipped, so the first
											// copy wins.
											if (!mSearchKeyword.equals(searchKeyword)
													|| celebrityMap.containsKey(celebrityProfile.getUserTableId()))
											{
												return;
											}
											celebrityMap.put(celebrityProfile.getUserTableId(), celebrityProfile);

											// The first accepted item hides the no-result text
											// left from an earlier empty search.
											if (noCelebrityText.getVisibility() == View.VISIBLE)
											{
												noCelebrityText.setVisibility(View.GONE);
											}

											if (celebrityAdapter != null)
											{
												celebrityAdapter.addItem(celebrityProfile);
											}
										}
									});

								}
							}
						}
					}
					else
					{
						// A type-10 response that failed for the keyword still on screen empties
						// the map and list and shows the no-result text.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// The keyword check also covers successful replies for an older
								// keyword that land here, which then change nothing.
								if (profileType == 10 && mSearchKeyword.equals(searchKeyword))
								{
									if (celebrityMap != null)
									{
										if (celebrityMap.size() != 0)
										{
											celebrityMap.clear();
										}
										celebrityAdapter.clearData();
										noCelebrityText.setVisibility(View.VISIBLE);
									}
								}
							}
						});
					}

				}
					break;
				case 1063:
				{
					boolean sucs = jsonObject.getBoolean(ApiKeys.success);
					ShareHelper.errorLog(logTag, "Sucs value: " + sucs);
					if (sucs)
					{
						// getLong throws when "utId" is missing, and the catch below logs it.
						final long utId = jsonObject.getLong("utId");
						ShareHelper.errorLog(logTag, "Sucs value: utid " + celebrityMap.containsKey(utId));
						// Only profiles in the current results are updated; replies for other ids
						// are ignored.
						if (celebrityMap.containsKey(utId))
						{
							final CelebrityProfile celebrity = celebrityMap.get(utId);
							RingCelebrityMainActivity.reloadPending = true;
							// The state is flipped from what the profile currently holds rather
							// than read from the reply. A profile with isFollower true becomes
							// false, and the next successful reply makes it true again.
							if (celebrity.isFollower())
							{
								celebrity.setIsFollower(false);
							}
							else
							{
								celebrity.setIsFollower(true);
							}
							// Re-putting an existing key keeps its position in the LinkedHashMap,
							// so the list order is unchanged.
							celebrityMap.put(utId, celebrity);

							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									celebrityAdapter.updateItem(celebrity);
								}
							});
						}
					}
				}
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			// Any exception ends handling of this packet. Items of a list that were already posted
			// stay, and the ones after the failing item are not added.
			ShareHelper.errorLog(logTag, e.toString());
		}
	}

	private void initCelebrityMap()
	{
		celebrityMap = new LinkedHashMap<Long, CelebrityProfile>();
		ArrayList<String> dummyArray = new ArrayList<String>();
	}

	/**
	 * Called from the query listener with non-empty text. Results are cleared at once, while the
	 * request waits 200 ms. Each call posts its own delayed send and none is cancelled, so typing
	 * "a" then "ab" sends two requests, and the keyword check drops the reply for "a".
	 */
	private void searchCelebrities(final String keyword)
	{
		this.searchKeyword = keyword;
		if (celebrityAdapter != null)
		{
			if (noCelebrityText.getVisibility() == View.VISIBLE)
			{
				noCelebrityText.setVisibility(View.GONE);
			}
			if (celebrityMap != null)
			{
				celebrityMap.clear();
			}
			celebrityAdapter.clearData();
		}
		// A Handler created without a Looper posts to the current thread's looper, which here is
		// the UI thread the query listener runs on.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// With an empty keyword nothing is sent and searchKeyword is reset to "".
				if (!TextUtils.isEmpty(keyword))
				{
					RequestSender.sendSearchCelebrityRequest(logTag, userIdentity, "1", keyword, 0, 0);
				}
				else
				{
					searchKeyword = "";
					if (TextUtils.isEmpty(keyword))
					{
					}
				}
			}
		}, 200);
	}

	/**
	 * The toolbar's back layout sends its clicks to onClick, which finishes the activity.
	 */
	private void setupActionBar()
	{
		toolbar = setupCustomActionBar(this, R.layout.media_title_bar_back_layout);
		titleText = (TextView) toolbar.findViewById(R.id.actionbar_title);
		titleText.setText(getString(R.string.search));
		titleText.setVisibility(View.GONE);

		backSelectionLayout = (LinearLayout) toolbar.findViewById(R.id.actionbar_back_selection_LL);
		backSelectionLayout.setOnClickListener(this);
	}

	private void setupRecyclerView()
	{
		recyclerView = (RecyclerView) findViewById(R.id.celebrity_search_recycler_view);
		CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL,
				false);
		recyclerView.setLayoutManager(mLayoutManager);

		recyclerView.setHasFixedSize(true);
		// The adapter takes RingCelebrityMainActivity.savedTabIndex as it is when this screen is
		// created.
		celebrityAdapter = new CelebrityFollowingAdapter(this, RingCelebrityMainActivity.savedTabIndex, false);
		recyclerView.setAdapter(celebrityAdapter);

		noCelebrityText = (TextView) findViewById(R.id.no_celebrity_found_TV);
	}

	private void setupSearchView()
	{

		searchView = (SearchView) toolbar.findViewById(R.id.mediaSearchView);
		searchHolderLayout = (LinearLayout) toolbar.findViewById(R.id.mediaSearchHolderLL);
		searchHolderLayout.setVisibility(View.VISIBLE);
		View v = searchView.findViewById(com.facebook.R.id.search_plate);
		v.setBackgroundResource(R.drawable.media_search_view_bg);

		ImageView icon = (ImageView) searchView.findViewById(com.facebook.R.id.search_button);
		icon.setVisibility(View.GONE);

		searchView.setQueryHint(getString(R.string.celebrity_search_hint));
		searchEditText = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);

		searchEditText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
		searchEditText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));

		// The cursor stays hidden until the field is tapped; the click listener below then turns
		// it on and shows the keyboard.
		searchEditText.setCursorVisible(false);
		// Expands the SearchView so the text field shows without tapping the search icon, which is
		// hidden above. The keyboard is then hidden so it does not open on arrival.
		searchView.onActionViewExpanded();

		AppUtils.hideKeyboardFromWindow(CelebritySearchActivity.this, searchView);

		searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(com.facebook.R.id.search_src_text);

		searchEditText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String text = searchEditText.getText().toString();
				ShareHelper.debugLog(logTag, " text " + text);
				searchEditText.setCursorVisible(true);
				showKeyboard(searchEditText);
				if (!TextUtils.isEmpty(text))
				{
					searchView.setQuery(text, false);
				}

			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Empty text, or text equal to lastSearchKeyword, only clears the adapter and
				// hides the no-result text; the map and searchKeyword are left as they are.
				if (!TextUtils.isEmpty(newText) && !newText.equalsIgnoreCase(lastSearchKeyword))
				{
					searchKeyword = newText;
					searchCelebrities(newText);
				}
				else
				{
					if (noCelebrityText.getVisibility() == View.VISIBLE)
					{
						noCelebrityText.setVisibility(View.GONE);
					}

					celebrityAdapter.clearData();
				}
				return false;
			}
		});

		ImageView closeButton = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The keyword is reset before the text is cleared, so replies still in flight for
				// the old keyword fail the keyword check.
				CelebritySearchActivity.this.searchKeyword = "";
				searchEditText.setText(searchKeyword);
				searchView.setQuery(searchKeyword, false);
				searchEditText.setCursorVisible(false);
				showKeyboard(searchEditText);
				celebrityAdapter.clearData();

				AppUtils.hideKeyboardFromWindow(CelebritySearchActivity.this, searchView);
				if (noCelebrityText.getVisibility() == View.VISIBLE)
				{
					noCelebrityText.setVisibility(View.GONE);
				}

			}
		});

	}

	private void showKeyboard(EditText editText)
	{
		InputMethodManager keyboard = (InputMethodManager) getSystemService(CelebritySearchActivity.this.INPUT_METHOD_SERVICE);

		keyboard.showSoftInput(editText, 2);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onLocalDataReceived(int actionType, Object object)
	{
		switch (actionType)
		{

			default:
				break;
		}
	}
}
