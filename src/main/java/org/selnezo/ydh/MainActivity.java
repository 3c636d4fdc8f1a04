/*
 * Hosts a navigation drawer whose four sections each put a PlaceholderFragment into the main
 * container. Depending on its section number, the fragment either downloads JSON from an endpoint
 * under BaseURL on a background task and turns it into a tappable list, or starts CJBGDActivity
 * with a page address. A drawer tap calls newInstance(position + 1). The fragment's onAttach
 * reports that number back to onSectionAttached, which picks the title, and restoreActionBar shows
 * that title when the options menu is built. Tapping a list row opens dialogs built from nested
 * JSON arrays, and a final choice starts CJBGDActivity with a "url" extra.
 */
package org.selnezo.ydh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	
	/**
	 * Endpoint paths are appended directly, so the trailing slash is required, e.g. BaseURL +
	 * "cjgg?json" ends in "/YDH5/cjgg?json". The system property ydh.baseurl overrides it.
	 */
	public static final String BaseURL = System.getProperty("ydh.baseurl", "http://203.0.113.10:8080/YDH5/");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// Starts as the activity label; onSectionAttached replaces it once a section fragment
		// attaches.
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		
		// onCreate runs again whenever the activity is recreated, so this hint appears each time.
		Toast.makeText(this, "向右滑屏显示主菜单", Toast.LENGTH_LONG).show();
		
		// Only warns; the section fragments still try their downloads, which then fail and show no
		// list.
		if(!MainActivity.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前网络不可用，请退出软件重试。", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The drawer position is zero-based and section numbers start at 1, e.g. position 0 gives
		// section 1, which loads "csmd?json".
		fragmentManager
				.beginTransaction()
				.replace(R.id.container,
						PlaceholderFragment.newInstance(position + 1)).commit();
	}

	/**
	 * Numbers outside 1 to 4 match no case, so mTitle keeps its previous value.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
		case 1:
			mTitle = getString(R.string.title_section1);
			break;
		case 2:
			mTitle = getString(R.string.title_section2);
			break;
		case 3:
			mTitle = getString(R.string.title_section3);
			break;
		case 4:
			mTitle = getString(R.string.title_section4);
			break;
		}
	}

	/**
	 * Called from onCreateOptionsMenu, so the title set by onSectionAttached appears only after
	 * the menu is (re)built.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, the activity's items and title are left out and the superclass
		// result is returned.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The item with id action_settings opens AboutActivity rather than a settings screen.
		if (id == R.id.action_settings) {
			
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A fragment showing the content of one drawer section.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";
		/**
		 * Inflated in onCreateView; each task's onPostExecute casts it to RelativeLayout and
		 * appends its ListView.
		 */
		private View rootView;
		// The running download's dialog, dismissed in onDestroy while this screen's window is
		// still there.
		private ProgressDialog progressDialog;
		
		/**
		 * Shared by whichever task finished last; the click listeners read this field at click
		 * time, not a copy.
		 */
		SimpleAdapter adapter;

		/**
		 * Fetches one URL, then lists the objects of the "ttzf" array; each row's tap shows a
		 * dialog of that object's score fields.
		 */
		class AsynGetTTZHData extends AsyncTask<String, Void, String> {

			/**
			 * The task's own dialog reference; it is also copied to the fragment field so
			 * onDestroy can reach it.
			 */
			ProgressDialog progressDialog;

			@Override
			protected String doInBackground(String... params) {
				// A new client is made for each call, and the finally block shuts its connection
				// manager down on every path.
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet httpget = new HttpGet(params[0]);
					HttpResponse response = httpClient.execute(httpget);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// Only a 200 response yields a body; any other status closes the entity stream
					// and falls through to return null.
					if (statusCode == HttpStatus.SC_OK) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						out.close();
						// ByteArrayOutputStream.toString decodes the bytes with the platform
						// default charset.
						String responseBody = out.toString();
						return responseBody;
					} else {
						response.getEntity().getContent().close();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				// Null tells onPostExecute that the request failed, so the dialog is dismissed and
				// no list is built.
				return null;
			}

			@Override
			protected void onPreExecute() {
				// Not cancelable, so the dialog stays until onPostExecute or the fragment's onDestroy
				// dismisses it.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Fetching Data from Internet, Please wait...");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					// Publishing the dialog lets the fragment's onDestroy dismiss it if the
					// fragment dies before onPostExecute runs.
					PlaceholderFragment.this.progressDialog = progressDialog;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Dismissal comes first, so the dialog also goes away for a null result or a
					// parse failure.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (result != null) {
						int section = getArguments().getInt(ARG_SECTION_NUMBER);
						Log.i("Section", "*******" + section + "*******");
						
						Activity activity = getActivity();
						// A fragment that is no longer attached has no activity; the result is
						// then dropped without touching the UI.
						if(activity == null) return;
						ListView lv = new ListView(activity);
						
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						JSONObject js = new JSONObject(result);
						// A missing "ttzf" key or a wrong field type throws JSONException, which
						// is caught at the end, so no list is added.
						JSONArray ttzf = js.getJSONArray("ttzf");
						for (int index = 0; index < ttzf.length(); index++) {
							JSONObject jsonitem = ttzf.getJSONObject(index);
							Map<String, Object> map = new HashMap<String, Object>();
							// title
							String title   = jsonitem.getString("name");
							map.put("title", title);
							// icon
							map.put("icon", R.drawable.tianjing);
							// others
							map.put("others", jsonitem);
							// subtitle
							String subtitle = jsonitem.getString("place");
							// The "place" value fills the placeholder, e.g. "3" gives
							// "第3名，点击查看详细。".
							map.put("subtitle", String.format("第%s名，点击查看详细。", subtitle));
							// Add in array list...
							data.add(map);
						}
						// Only the "title", "icon" and "subtitle" keys are bound to the three row
						// views; "others" stays in the map for the click handler.
						adapter = new SimpleAdapter(getActivity(), 
								data, R.layout.itemlist, 
								new String[] { "title", "icon", "subtitle" },
								new int[]{R.id.txtTitle, R.id.imageIcon, R.id.txtsubtitle});
						lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
						lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
							int clickpos;
							@Override
							public void onItemClick(
									android.widget.AdapterView<?> parent,
									View view, int position,
									long id) {
								try {
									clickpos = position;
									// SimpleAdapter.getItem returns the HashMap that was added to
									// data for that row.
									HashMap<String, Object> object = (HashMap<String, Object>) adapter.getItem(position);
									JSONObject others = (JSONObject) object.get("others");
									ArrayList<String> subStrings = new ArrayList<String>();
									// Builds fifteen lines: the place, eight ranked entries, then
									// six score fields; any missing key throws JSONException, so
									// no dialog appears.
									subStrings.add("名次：" + others.getString("place"));
									subStrings.add("第一名：" + others.getString("first"));
									subStrings.add("第二名：" + others.getString("second"));
									subStrings.add("第三名：" + others.getString("third"));
									subStrings.add("第四名：" + others.getString("fourth"));
									subStrings.add("第五名：" + others.getString("fifth"));
									subStrings.add("第六名：" + others.getString("sixth"));
									subStrings.add("第七名：" + others.getString("seventh"));
									subStrings.add("第八名：" + others.getString("eighth"));
									subStrings.add("获名次得分：" + others.getString("total_place_score"));
									subStrings.add("破纪录得分：" + others.getString("break_record_score"));
									subStrings.add("获等级得分：" + others.getString("level_score"));
									subStrings.add("运动员加分：" + others.getString("player_score"));
									subStrings.add("单位加分：" + others.getString("unitscore"));
									subStrings.add("总分：" + others.getString("total"));
									
									android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
											getActivity());
									builder.setTitle((String) object.get("title"));
									String[] items = new String[subStrings.size()];
									subStrings.toArray(items);
									builder.setItems(items,
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														android.content.DialogInterface dialog,
														int which) {
													// Choosing a line only logs its index; the dialog
													// then closes.
													Log.i("Tag", String.valueOf(which));
												}
											});
									builder.show();
								} catch (NullPointerException e) {
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						
						// Requires the root of fragment_main to be a RelativeLayout; otherwise the
						// cast throws ClassCastException, which the outer catch does not handle.
						RelativeLayout layout = (RelativeLayout) rootView;
						layout.addView(lv);
					}
				} catch (NullPointerException e) {
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Used for sections 1 and 3: lists the objects of the "bgd" array, and each row opens a
		 * dialog of its subitems whose choice starts CJBGDActivity.
		 */
		class AsynGetCJBGDData extends AsyncTask<String, Void, String> {

			ProgressDialog progressDialog;

			@Override
			protected String doInBackground(String... params) {
				// Same request path as the other tasks: body on 200, null on any other status or
				// exception.
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet httpget = new HttpGet(params[0]);
					HttpResponse response = httpClient.execute(httpget);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						out.close();
						String responseBody = out.toString();
						return responseBody;
					} else {
						response.getEntity().getContent().close();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Fetching Data from Internet, Please wait...");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					PlaceholderFragment.this.progressDialog = progressDialog;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Dismissed before the null check, so a failed download still removes the dialog.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result != null) {
					int section = getArguments().getInt(ARG_SECTION_NUMBER);
					Log.i("Section", "*******" + section + "*******");
					
					Activity activity = getActivity();
					if(activity == null) return;
					ListView lv = new ListView(activity);
					
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					try {
						JSONObject js = new JSONObject(result);
						JSONArray bgd = js.getJSONArray("bgd");
						for (int index = 0; index < bgd.length(); index++) {
							JSONObject jsonitem = bgd.getJSONObject(index);
							Map<String, Object> map = new HashMap<String, Object>();
							// title
							String title   = jsonitem.getString("title");
							map.put("title", title);
							// The icon depends only on whether the title contains the character 田.
							if(title.contains("田")) {
								map.put("icon",  R.drawable.tian);
							} else {
								map.put("icon", R.drawable.jing);
							}
							// "subitems" must hold a JSON array; the array is also stored in the
							// map so the click handlers can read it without parsing again.
							JSONArray subs = (JSONArray) jsonitem.get("subitems");
							map.put("subitems", subs);
							
							StringBuilder sb = new StringBuilder();
							// Each subtitle is followed by "\n\r", e.g. subtitles "A" and "B" give
							// "A\n\rB\n\r".
							for(int j = 0; j < subs.length(); j++ ) {
								sb.append(subs.getJSONObject(j).getString("subtitle"));
								sb.append("\n\r");
							}
							
							map.put("subtitle", sb.toString());
							
							data.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Any parse error abandons the whole list, so a single bad entry hides
						// every row.
						return;
					}
					adapter = new SimpleAdapter(getActivity(), data, R.layout.itemlist, 
							new String[] { "title", "icon" , "subtitle"},
							new int[]{R.id.txtTitle, R.id.imageIcon, R.id.txtsubtitle});
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						int clickpos;

						@Override
						public void onItemClick(
								android.widget.AdapterView<?> parent,
								View view, int position, long id) {
							// Recorded so that the dialog listener below, which only gets the
							// dialog index, can find the tapped row again.
							clickpos = position;
							HashMap<String, Object> object = (HashMap<String, Object>) adapter
									.getItem(position);
							JSONArray subitems = (JSONArray) object.get("subitems");
							ArrayList<String> subStrings = new ArrayList<String>();
							try {
								for(int i = 0; i < subitems.length(); i++) {
									subStrings.add(subitems.getJSONObject(i).getString("subtitle"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}

							android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
									getActivity());
							builder.setTitle((String) object.get("title"));
							// Sized from the same array that filled subStrings, so toArray fills
							// this array instead of allocating a new one.
							String[] items = new String[subitems.length()];
							subStrings.toArray(items);
							builder.setItems(items,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												android.content.DialogInterface dialog,
												int which) {

											// Looks the row up again through clickpos; the dialog
											// index "which" selects the subitem within that row.
											HashMap<String, Object> row = (HashMap<String, Object>) adapter
													.getItem(clickpos);
											JSONArray subitems = (JSONArray) row.get("subitems");

											Intent httpintent = new Intent(
													getActivity(),
													CJBGDActivity.class);
											try {
												// The chosen subitem's "url" is passed on; if that
												// key is missing, nothing is started.
												httpintent.putExtra(
														"url",
														subitems.getJSONObject(which).getString("url"));
											} catch (JSONException e) {
												e.printStackTrace();
												return;
											}
											getActivity().startActivity(
													httpintent);
										}
									});
							builder.show();
						}
					});
					
					RelativeLayout layout = (RelativeLayout) rootView;
					layout.addView(lv);
				}
			}
		}

		/**
		 * Used for section 2: lists the objects of the "gg" array, with three levels of choice
		 * (row, subitem, subsubitem) ending in CJBGDActivity.
		 */
		class AsynGetCJGGData extends AsyncTask<String, Void, String> {

			ProgressDialog progressDialog;

			@Override
			protected String doInBackground(String... params) {
				// Same request path as the other tasks: body on 200, null on any other status or
				// exception.
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet httpget = new HttpGet(params[0]);
					HttpResponse response = httpClient.execute(httpget);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						out.close();
						String responseBody = out.toString();
						return responseBody;
					} else {
						response.getEntity().getContent().close();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Fetching Data from Internet, Please wait...");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					PlaceholderFragment.this.progressDialog = progressDialog;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Dismissed before the null check, so a failed download still removes the dialog.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result != null) {
					int section = getArguments().getInt(ARG_SECTION_NUMBER);
					Log.i("Section", "*******" + section + "*******");

					Activity activity = getActivity();
					if(activity == null) return;
					ListView lv = new ListView(activity);
					
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					try {
						JSONObject js = new JSONObject(result);
						JSONArray gg = js.getJSONArray("gg");
						for (int index = 0; index < gg.length(); index++) {
							JSONObject jsonitem = gg.getJSONObject(index);
							Map<String, Object> map = new HashMap<String, Object>();
							// title
							String title   = jsonitem.getString("title");
							map.put("title", title);
							// icon
							if(title.contains("田")) {
								map.put("icon",  R.drawable.tian);
							} else {
								map.put("icon", R.drawable.jing);
							}
							// subitems
							JSONArray subs = (JSONArray) jsonitem.get("subitems");
							map.put("subitems", subs);
							// subtitle
							StringBuilder sb = new StringBuilder();
							for(int j = 0; j < subs.length(); j++ ) {
								sb.append(subs.getJSONObject(j).getString("subtitle"));
								sb.append("\n\r");
							}
							map.put("subtitle", sb.toString());
							
							data.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					adapter = new SimpleAdapter(getActivity(), 
									data, R.layout.itemlist, 
									new String[] { "title", "icon" , "subtitle"},
									new int[]{R.id.txtTitle, R.id.imageIcon, R.id.txtsubtitle});
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						// Set on each row tap and read by the first-level dialog listener to find
						// the same row.
						int clickpos;
						@Override
						public void onItemClick(
								android.widget.AdapterView<?> parent,
								View view, int position, long id) {
							clickpos = position;
							HashMap<String, Object> object = (HashMap<String, Object>) adapter
									.getItem(position);
							JSONArray subitems = (JSONArray) object.get("subitems");
							ArrayList<String> subStrings = new ArrayList<String>();
							try {
								for(int i = 0; i < subitems.length(); i++) {
									subStrings.add(subitems.getJSONObject(i).getString("subtitle"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}

							android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
									getActivity());
							builder.setTitle((String) object.get("title"));
							String[] items = new String[subitems.length()];
							subStrings.toArray(items);
							builder.setItems(items,
									new android.content.DialogInterface.OnClickListener() {
										// Listener fields; subitem keeps the subitem picked in the
										// first dialog so the second dialog's listener can read
										// its "subsubitems".
										HashMap<String, Object> object;
										JSONObject subitem;
										@Override
										public void onClick(
												android.content.DialogInterface dialog, int which) {
											
											object = (HashMap<String, Object>) adapter.getItem(clickpos);
											JSONArray subitems = (JSONArray) object.get("subitems");
											ArrayList<String> subsubStrings = new ArrayList<String>();
											JSONArray subsubitems;
											try {
												// A subitem without a "subsubitems" array throws
												// here, and then no second dialog opens.
												subitem = subitems.getJSONObject(which);
												subsubitems = subitem.getJSONArray("subsubitems");
												
												for(int i = 0; i < subsubitems.length(); i++) {
													subsubStrings.add(subsubitems.getJSONObject(i).getString("subsubtitle"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
												return;
											}

											android.app.AlertDialog.Builder subbuilder = new android.app.AlertDialog.Builder(
													getActivity());
											try {
												// The second dialog's title is the chosen subitem's
												// "subtitle".
												subbuilder.setTitle((String) subitem.get("subtitle"));
											} catch (JSONException e) {
												e.printStackTrace();
												return;
											}
											String[] items = new String[subsubitems.length()];
											subsubStrings.toArray(items);
											subbuilder.setItems(items,
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															android.content.DialogInterface dialog, int which) {
														
														Intent httpintent = new Intent(
																getActivity(),
																CJBGDActivity.class);
														try {
															// Reads the array again from the stored subitem;
															// "which" now indexes the second dialog's entries.
															JSONArray subsubitems = subitem.getJSONArray("subsubitems");
															httpintent.putExtra(
																	"url",
																	subsubitems.getJSONObject(which).getString("url"));
														} catch (JSONException e) {
															e.printStackTrace();
															return;
														}
														getActivity().startActivity(
																httpintent);
													}
												});
											
											subbuilder.show();
										}
									});
							
							builder.show();
						}
					});
					
					RelativeLayout layout = (RelativeLayout) rootView;
					layout.addView(lv);
				}
			}
		}

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number travels in the arguments Bundle, which the framework keeps when
			// it recreates the fragment.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater
					.inflate(R.layout.fragment_main, container, false);
			// Sections 1 and 3 share AsynGetCJBGDData with different endpoints; section 2 uses
			// AsynGetCJGGData; section 4 builds no list.
			int sectionno = getArguments().getInt(ARG_SECTION_NUMBER);
			switch (sectionno) {
			case 1:
				if(getActivity() != null) {
					AsynGetCJBGDData task = new AsynGetCJBGDData();
					// Endpoint paths are appended to BaseURL, e.g. BaseURL + "csmd?json".
					task.execute(BaseURL + "csmd?json"); 
				}
				break;
			case 2:
				AsynGetCJGGData task = new AsynGetCJGGData();
				task.execute(BaseURL + "cjgg?json");
				break;
			case 3:
				if(getActivity() != null) {
					AsynGetCJBGDData task1 = new AsynGetCJBGDData();
					task1.execute(BaseURL + "cjbgd?json");
				}
				break;
			case 4:
				if(getActivity() != null) {
					Intent intent = new Intent(getActivity(), CJBGDActivity.class);
					// Appending Math.random() makes the query string differ on every launch; this
					// address is not built from BaseURL.
					intent.putExtra("url", "http://203.0.113.20/ydh5/xx_ttzf_zh.aspx?xs=t&random=" + Math.random());
					startActivity(intent);
				}
				break;
			}
			return rootView;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Uses the dialog the running task published; if none was shown, the field is still
			// null and nothing happens.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onAttach(Activity activity) {
			// The cast requires the fragment to be hosted by MainActivity; any other host throws
			// ClassCastException.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}
	
	/**
	 * Returns true only when the connectivity service exists, an active network is reported, and
	 * that network is connected with state CONNECTED; any other case gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivity = 
	    	(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) {
	        NetworkInfo info = connectivity.getActiveNetworkInfo();
	        if (info != null && info.isConnected()) {
	            if (info.getState() == NetworkInfo.State.CONNECTED) {
	                return true;
	            }
	        }
	    }
	    return false;
	}

}
