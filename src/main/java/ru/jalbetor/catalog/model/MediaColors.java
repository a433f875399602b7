/*
 * Groups a product's media by color, keeping colors in first-seen order in sortColor, with the
 * transparent key always first. The constructor fills both structures once. getMediasByColor and
 * sortMediaByColor read them, and getAllMedia lazily builds a merged list cached in allMedia.
 * Media without a color fall into the transparent group.
 */
package ru.jalbetor.catalog.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaColors {

	public static final String TRANSPARENT_COLOR = "#00000000";

	/**
	 * Every entry of sortColor has a list here, so looking up a sortColor entry never returns
	 * null.
	 */
	private Map<String, ArrayList<Media>> mediaByColors = new HashMap<String, ArrayList<Media>>();

	private List<String> sortColor = new ArrayList<String>();

	private volatile List<Media> allMedia = null;

	public MediaColors(Media primaryMedia, Media[] mediaList) {
		sortColor.add(TRANSPARENT_COLOR);
		ArrayList<Media> transparent = new ArrayList<Media>();
		if (primaryMedia != null) {
			// The primary media is kept only when it is not the first list item and shares its url
			// with no list item, so it does not appear twice.
			if (mediaList == null || mediaList.length == 0 || !primaryMedia.equals(mediaList[0])) {
				if (!isContainUrl(mediaList, primaryMedia.url)) {
					transparent.add(primaryMedia);
				}
			}
		}
		mediaByColors.put(TRANSPARENT_COLOR, transparent);
		if (mediaList != null) {
			for (Media m : mediaList) {
				String color = TextUtils.isEmpty(m.color) ? TRANSPARENT_COLOR : m.color;
				if (!sortColor.contains(color)) {
					sortColor.add(color);
				}
				ArrayList<Media> list = mediaByColors.get(color);
				if (list == null) {
					list = new ArrayList<Media>();
					mediaByColors.put(color, list);
				}
				list.add(m);
			}
		}
	}

	private boolean isContainUrl(Media[] list, String url) {
		if (list == null) {
			return false;
		}
		for (int k = 0; k < list.length; k++) {
			if (list[k].isEqualsUrl(url)) {
				return true;
			}
		}
		return false;
	}

	public List<String> getSortColor() {
		return sortColor;
	}

	public ArrayList<Media> getMediasByColor(String color) {
		color = (TextUtils.isEmpty(color)) ? TRANSPARENT_COLOR : color;
		// An index below 2 covers an unknown color (-1), transparent (0) and the first real color
		// (1); all three return a new list with the transparent group followed by the first
		// color's group. Example: colors [none, red, blue] give sortColor [transparent, red,
		// blue], so asking for red or an unknown color returns the transparent media, then the red
		// ones.
		if (sortColor.indexOf(color) < 2) {
			final ArrayList<Media> result;
			if (mediaByColors.containsKey(TRANSPARENT_COLOR)) {
				result = new ArrayList<Media>(mediaByColors.get(TRANSPARENT_COLOR));
			} else {
				result = new ArrayList<Media>();
			}

			if (sortColor.size() > 1) {
				String c = sortColor.get(1);
				List<Media> list;
				if (mediaByColors.containsKey(c)) {
					list = mediaByColors.get(c);
				} else {
					list = new ArrayList<Media>();
				}
				result.addAll(list);
			}
			return result;
		} else {
			// This branch returns the stored list itself, so a caller's changes alter the
			// grouping.
			if (mediaByColors.containsKey(color)) {
				return mediaByColors.get(color);
			} else {
				return new ArrayList<Media>();
			}
		}
	}

	/**
	 * Requires a non-null color. The requested group comes first, then every other group in
	 * HashMap iteration order, which is not sortColor order; duplicates across groups are kept.
	 */
	public List<Media> sortMediaByColor(String color) {
		ArrayList<Media> newlist = new ArrayList<Media>();

		List<Media> list;
		if (mediaByColors.containsKey(color)) {
			list = mediaByColors.get(color);
		} else {
			list = new ArrayList<Media>();
		}
		
		newlist.addAll(list);
		
		for (String s : mediaByColors.keySet()) {
			if (!color.equals(s)) {
				List<Media> list2;
				if (mediaByColors.containsKey(s)) {
					list2 = mediaByColors.get(s);
				} else {
					list2 = new ArrayList<Media>();
				}
				
				newlist.addAll(list2);
			}
		}
		
		return newlist;
	}

	public List<Media> getAllMedia() {
		if (allMedia == null) {
			// The lock is the shared constant string, so all instances synchronize on one monitor.
			// Media are deduplicated by url, keeping the first one in sortColor order.
			synchronized (TRANSPARENT_COLOR) {
				if (allMedia == null) {
					ArrayList<Media> list = new ArrayList<Media>();
					for (String s : sortColor) {
						List<Media> medias = mediaByColors.get(s);
						for (Media m : medias) {
							if (!list.contains(m)) {
								list.add(m);
							}
						}
					}

					allMedia = list;
				}
			}
		}
		return allMedia;
	}

	/**
	 * Compares only the number of color groups, colors and merged media, not their contents. An
	 * argument that is not a MediaColors throws ClassCastException. Calling getAllMedia()
	 * builds the caches of both objects.
	 */
	public boolean isEquals(Object o) {
		if (o == null) {
			return false;
		} else {
			MediaColors other = (MediaColors) o;
			if (this.mediaByColors.size() != other.mediaByColors.size()) {
				return false;
			}
			if (this.sortColor.size() != other.sortColor.size()) {
				return false;
			}
			if (getAllMedia() != null && other.getAllMedia() != null) {
				return this.allMedia.size() == other.allMedia.size();
			} else if (allMedia != null || other.allMedia != null) {
				return false;
			} else {
				return true;
			}
		}
	}

}
