/*
 * Shows the local song library as a list whose first row is a search bar and whose other rows are
 * songs, each marking its play state with a pause or play button. Typing in the search bar narrows
 * the shown list, and `objects != objcopy` is how the rest of the code tells that a search is
 * active. A row click or button goes through `Refresh`, which records the row, sends play, pause
 * or stop to `MusicLibActivity` and redraws. Two row indexes are kept, one in the full list and
 * one in the filtered list, so one playing row can be reset when the view changes.
 */
package com.zalvelio.superkz.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.util.HanziToPinyin;
import com.easemob.util.HanziToPinyin.Token;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.activity.MusicLibActivity;
import com.zalvelio.superkz.domain.MusicBean;
import com.zalvelio.superkz.utils.MusicSharePreference;
import com.zalvelio.superkz.widget.Sidebar;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that also serves as the `SectionIndexer` for the fast-scroll sections.
 */
public class LocalMusicAdapter extends ArrayAdapter<MusicBean> implements
		SectionIndexer {
	private int res;
	/**
	 * The list currently shown. It is either `objcopy` itself or the latest search result, and
	 * adapter position n (n > 0) maps to index n - 1.
	 */
	private List<MusicBean> objects;
	private Activity context;
	/**
	 * The full list. The constructor sets it to the same reference as `objects`, so reference
	 * equality means "no search".
	 */
	private List<MusicBean> objcopy;
	private LayoutInflater layoutInflater;
	private Sidebar sidebar;
	/**
	 * Adapter positions of the playing row: currentTemp in the full list and searchTemp in the
	 * filtered list, each -1 when none. currentStatus holds the last status passed to Refresh,
	 * 0 (not playing) before the first.
	 */
	private int currentTemp = -1;
	private int searchTemp = -1;
	private SparseIntArray positionOfSection;
	private SparseIntArray sectionOfPosition;
	private List<String> list;
	private int currentStatus = 0;
	private MusicSharePreference sp;
	/**
	 * The search result. It stays null until the first non-empty query.
	 */
	private List<MusicBean> filterList;
	private EditText query;
	private ImageButton clearSearch;

	public LocalMusicAdapter(Context context, int resource,
			List<MusicBean> objects, Sidebar sidebar) {
		super(context, resource, objects);
		this.res = resource;
		this.sidebar = sidebar;
		this.objects = objects;
		// Both fields share one reference here, so the adapter starts in "no search" mode.
		this.objcopy = objects;
		// The cast requires an Activity. The click and search handlers further require a
		// `MusicLibActivity`.
		this.context = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
		sp = new MusicSharePreference(context);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the search bar view from being recycled as a song row, or a song row
		// as the search bar.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getPosition(MusicBean item) {
		return super.getPosition(item);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row 0 is built and wired only on first inflate, which is also when `query` and
		// `clearSearch` are assigned.
		if (position == 0) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.include_searchbar, null);
				RelativeLayout rela = (RelativeLayout) convertView
						.findViewById(R.id.toplayout);
				rela.setBackgroundResource(context.getResources().getColor(
						android.R.color.transparent));
				query = (EditText) convertView.findViewById(R.id.query);
				clearSearch = (ImageButton) convertView
						.findViewById(R.id.search_clear);
				query.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// A title matches when it contains the query, or when the first letter of
						// its first character's pinyin equals the query's first character. For
						// example, query "z" picks a song whose first character's pinyin starts
						// with "Z".
						if (s.length() > 0) {
							// searchTemp indexes the list being replaced, so its pick is reset there
							if (searchTemp > 0) {
								filterList.get(searchTemp - 1).setStatus(0);
								searchTemp = -1;
							}
							filterList = new ArrayList<MusicBean>();
							for (int i = 0; i < objcopy.size(); i++) {
								if (objcopy.get(i).getSongname().contains(s)) {
									filterList.add(objcopy.get(i));
								} else if (objcopy.get(i).getSongname().length() > 0
										&& HanziToPinyin.getInstance().get(objcopy.get(i)
												.getSongname().substring(0, 1)).size() > 0) {
									// 空的歌名或首字没有拼音时不按首字母匹配
									Token token = HanziToPinyin.getInstance()
											.get(objcopy.get(i).getSongname()
													.substring(0, 1)).get(0);
									// The first pinyin letter is lowercased, so only a lowercase
									// first query character can match through this path.
									String match = token.target.substring(0, 1)
											.toUpperCase().toLowerCase();
									if (match.charAt(0) == s.charAt(0)) {
										filterList.add(objcopy.get(i));
									}
								}
							}
							// Swapping in a new list object makes `objects != objcopy` true, which
							// the click and Refresh logic reads as search mode. The activity is
							// given the same list.
							objects = filterList;
							((MusicLibActivity) context)
									.UpdataList(filterList);
							notifyDataSetChanged();
							clearSearch.setVisibility(View.VISIBLE);
							if (sidebar != null) {
								// The sidebar is hidden during a search because its sections are
								// computed over the full list.
								sidebar.setVisibility(View.GONE);
							}
						} else {
							clearSearch.setVisibility(View.INVISIBLE);
							if (sidebar != null) {
								sidebar.setVisibility(View.VISIBLE);
							}
							// Restoring the shared reference puts the click and Refresh logic back
							// into full-list mode.
							objects = objcopy;
							((MusicLibActivity) context).UpdataList(objcopy);
							notifyDataSetChanged();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				clearSearch.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						InputMethodManager manager = ((InputMethodManager) getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE));
						// The keyboard is hidden only when the window's soft input mode is not the
						// hidden state and a view has focus.
						if (((Activity) getContext()).getWindow()
								.getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
							if (((Activity) getContext()).getCurrentFocus() != null)
								manager.hideSoftInputFromWindow(
										((Activity) getContext())
												.getCurrentFocus()
												.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// Clearing the text fires `onTextChanged` with an empty string, which
						// restores the full list.
						query.getText().clear();
					}
				});
			}
		} else {
			Viewholder holder;
			if (convertView == null) {
				holder = new Viewholder();
				convertView = layoutInflater.inflate(res, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvsinger = (TextView) convertView
						.findViewById(R.id.tv_singer);
				holder.btnPause = (Button) convertView
						.findViewById(R.id.btn_pause);
				holder.btnPlay = (Button) convertView.findViewById(R.id.btn_go);
				holder.relative = (RelativeLayout) convertView
						.findViewById(R.id.item_click);
				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
			}
			MusicBean music = getItem(position);
			holder.tvName.setText(music.getSongname());
			holder.tvsinger.setText(music.getSinger());
			// Each clickable view is re-tagged on every bind, because a recycled view can now show
			// a different song.
			holder.relative.setTag(holder);
			holder.btnPause.setTag(holder);
			holder.btnPlay.setTag(holder);

			// Status 0 shows no button, 1 shows pause, and 2 or 3 show play.
			if (music.getStatus() == 0) {// 未播放
				holder.btnPlay.setVisibility(View.GONE);
				holder.btnPause.setVisibility(View.GONE);
			} else if (music.getStatus() == 1) {// 播放
				holder.btnPause.setVisibility(View.VISIBLE);
				holder.btnPlay.setVisibility(View.GONE);
			} else if (music.getStatus() == 2) {// 暂停
				holder.btnPause.setVisibility(View.GONE);
				holder.btnPlay.setVisibility(View.VISIBLE);
			} else if (music.getStatus() == 3) {// 停止
				holder.btnPlay.setVisibility(View.VISIBLE);
				holder.btnPause.setVisibility(View.GONE);
			}

			// The listener captures this bind's `position`. The pause button pauses and the play
			// button plays. A row click picks one of four cases from whether the row is
			// `currentTemp` and whether a search is active.
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.btn_pause) {
						Refresh(position, 2);
						return;
					}
					if (v.getId() == R.id.btn_go) {
						Refresh(position, 1);
						return;
					} else if (v.getId() == R.id.item_click) {
						// The first local play sets up the music service and records local mode,
						// so later clicks skip this step.
						if (!sp.getIsLocal()) {
							((MusicLibActivity) context).setUpMusicService();
							sp.setIsLocal(true);
						}
						if (currentTemp != -1) {
							if ((currentTemp != position)
									&& (objects != objcopy)) {
								if (searchTemp == -1) {
									objcopy.get(currentTemp - 1).setStatus(0);
									// All three statuses play here, so a row picked during a
									// search always starts playing. Status 3 takes no action.
									if (currentStatus == 1) {
										Refresh(position, 1);
									} else if (currentStatus == 2) {
										Refresh(position, 1);
									} else if (currentStatus == 0) {
										Refresh(position, 1);
									}
								} else if (searchTemp != -1
										&& searchTemp != position) {
									Refresh(searchTemp, 0);
									Refresh(position, 1);
								} else if (searchTemp != -1
										&& searchTemp == position) {
									if (currentStatus == 1) {
										Refresh(position, 2);
									} else if (currentStatus == 2) {
										Refresh(position, 1);
									} else if (currentStatus == 0) {
										Refresh(position, 1);
									}
								}
								searchTemp = position;
							} else if ((currentTemp != position)
									&& (objects == objcopy)) {
								Log.d("searchTemp", searchTemp + "");
								if (searchTemp != -1) {
									filterList.get(searchTemp - 1).setStatus(0);
									LocalMusicAdapter.this
											.notifyDataSetChanged();
									searchTemp = -1;
								} else {
									Refresh(currentTemp, 0);
								}
								Refresh(position, 1);
								currentTemp = position;
							} else if ((currentTemp == position)
									&& (objects == objcopy)) {
								if (searchTemp != -1) {
									filterList.get(searchTemp - 1).setStatus(0);
									Refresh(position, 1);
									searchTemp = -1;
								} else if (currentStatus == 1) {
									Refresh(position, 2);
								} else if (currentStatus == 2) {
									Refresh(position, 1);
								} else if (currentStatus == 0) {
									Refresh(position, 1);
								}
								currentTemp = position;
							} else if ((currentTemp == position)
									&& (objects != objcopy)) {
								if (searchTemp == -1) {
									objcopy.get(currentTemp - 1).setStatus(0);
									if (currentStatus == 1) {
										Refresh(position, 2);
									} else if (currentStatus == 2) {
										Refresh(position, 1);
									} else if (currentStatus == 0) {
										Refresh(position, 1);
									}
								} else if (searchTemp != -1
										&& searchTemp != position) {
									Refresh(searchTemp, 0);
									Refresh(position, 1);
								} else if (searchTemp != -1
										&& searchTemp == position) {
									if (currentStatus == 1) {
										Refresh(position, 2);
									} else if (currentStatus == 2) {
										Refresh(position, 1);
									} else if (currentStatus == 0) {
										Refresh(position, 1);
									}
								}
								searchTemp = position;
							}
						} else {
							// Nothing has played yet, so this row plays and becomes the tracked
							// row.
							Refresh(position, 1);
							currentTemp = position;
						}
						return;
					}
				}
			};
			holder.btnPause.setOnClickListener(onClickListener);
			holder.btnPlay.setOnClickListener(onClickListener);
			holder.relative.setOnClickListener(onClickListener);
		}
		return convertView;
	}

	/**
	 * Records the row, sends the command to the activity and stores the status on the bean. Status
	 * 0 only resets the bean, with no activity call. `currentTemp` moves only when unset or when
	 * no search is active. `searchTemp` moves whenever a search is active.
	 */
	public void Refresh(int position, int status) {
		if (currentTemp == -1) {
			currentTemp = position;
		} else if ((currentTemp != -1) && (objects == objcopy)) {
			currentTemp = position;
		}
		if (objects != objcopy) {
			searchTemp = position;
		}
		currentStatus = status;
		if (status == 1) {
			((MusicLibActivity) context).playMusic(position);
		} else if (status == 2) {
			((MusicLibActivity) context).pauseMusic(position);
		} else if (status == 3) {
			((MusicLibActivity) context).stopMusic(position);
		}
		// The status lives on the shared bean, so a row redraw after `notifyDataSetChanged` shows
		// the new button.
		getItem(position).setStatus(status);
		notifyDataSetChanged();
	}

	public void setCurrentTemp(int position) {
		currentTemp = position;
	}

	/**
	 * Resets both tracked rows to status 0, each looked up in its own list: searchTemp in the
	 * filtered list and currentTemp in the full list, whether or not a search is active. Row 0,
	 * the search bar, has no song to reset.
	 */
	public void setUpRefresh() {
		Log.d("currentTemp", currentTemp + "");
		Log.d("searchTemp", searchTemp + "");
		if (searchTemp > 0) {
			filterList.get(searchTemp - 1).setStatus(0);
		}
		if (currentTemp > 0) {
			objcopy.get(currentTemp - 1).setStatus(0);
		}
		notifyDataSetChanged();
	}

	private class Viewholder {
		TextView tvName;
		TextView tvsinger;
		Button btnPause;
		Button btnPlay;
		RelativeLayout relative;
	}

	@Override
	public Filter getFilter() {
		return super.getFilter();
	}

	@Override
	public MusicBean getItem(int position) {
		// Row 0 gets a fresh bean whose header is the search bar title, which lets `getSections`
		// treat it as the first section.
		MusicBean music = new MusicBean();
		music.setHeader(getContext().getString(R.string.title_searchbar));
		if (position != 0) {
			music = objects.get(position - 1);
		}
		return music;
	}

	@Override
	public int getCount() {
		// The extra 1 is the search bar row.
		return objects.size() + 1;
	}

	@Override
	public int getPositionForSection(int section) {
		// This requires `getSections` to have built the maps first.
		return positionOfSection.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionOfPosition.get(position);
	}

	@Override
	public Object[] getSections() {
		// The sections are computed once, from the list shown at that moment, and reused
		// afterwards. Headers A, A, B give sections [search title, A, B], `positionOfSection`
		// {0:0, 1:1, 2:3} and `sectionOfPosition` {0:0, 1:1, 2:1, 3:2}.
		if (list == null) {
			positionOfSection = new SparseIntArray();
			sectionOfPosition = new SparseIntArray();
			int count = getCount();
			list = new ArrayList<String>();
			list.add(getContext().getString(R.string.title_searchbar));
			positionOfSection.put(0, 0);// 存储第一个的键值对
			sectionOfPosition.put(0, 0);
			for (int i = 1; i < count; i++) {
				String letter = getItem(i).getHeader();
				int section = list.size() - 1;
				if (list.get(section) != null) {
					// A new section starts only where the header differs from the previous row's
					// header, so equal headers must be adjacent to share a section.
					if (!list.get(section).equals(letter)) {
						list.add(letter);
						section++;
						positionOfSection.put(section, i);
					}
				}
				sectionOfPosition.put(i, section);
			}
		}
		return list.toArray(new String[list.size()]);
	}
}
