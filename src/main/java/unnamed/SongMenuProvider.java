/*
 * Builds the context menu for one track within a FilteredItemModel and passes player events about
 * that track back to the model. getMenuEntries first offers the menu to a handler found through
 * Exporter on the owner's context. Only when no handler answers does it build its own entries:
 * play, render, filtered play, entries for the paired track, delete, and then either the
 * feature-gated add, select, tag and pin entries or a single title entry. Player callbacks call
 * owner.fireItemModified only when the event's background task config refers to this same track
 * object. Menu labels and keys come from the STRINGS table, which is built once in the static
 * initializer.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.List;

@Exported
public class SongMenuProvider implements CheckListener, PlayerEventListener,
		Evaluator, ValueFunction, Exportable {
	private static final String EMPTY = "";
	private FilteredItemModel owner;
	/**
	 * May be null; getMenuEntries, the metadata and property getters and evaluate all check for
	 * that before using it.
	 */
	private Item track;
	static {
		// two blobs of strings, each string prefixed by its length char and xor-coded with the blob's key
		String[] strings = new String[31];
		int count = 0;
		String[] blobs = { "", "" };
		int[] firstLengths = { 21, 4 };
		int[] keys = { 12, 89 };
		int[] mask = { 66, 51, 50, 29, 46, 42, 28 };
		java.util.Arrays.fill(strings, "");
		for (int blob = 0; blob < blobs.length; blob++) {
			String data = blobs[blob];
			int length = firstLengths[blob];
			int pos = 0;
			// A zero-length blob contributes no strings, so substring is never called on it.
			if (data.length() > 0)
			while (true) {
				char[] chars = data.substring(pos, pos + length).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					// Each char is XORed with the blob's key combined with mask[j % 7].
					chars[j] = (char) (chars[j] ^ (keys[blob] ^ mask[j % 7]));
				}
				strings[count++] = new String(chars).intern();
				pos += length;
				if (pos >= data.length()) {
					break;
				}
				// The next length is read from the char's code, and pos then steps past that char.
				length = data.charAt(pos);
				pos++;
			}
		}
		STRINGS = strings;
	}

	/**
	 * Returns the text of findProperty's result, or a new empty string when the lookup yields
	 * null, which includes the case where there is no track.
	 */
	public Object getPropertyText(String key) {
		Object o = findProperty(key);
		return o == null ? new String("") : o.toString();
	}

	/**
	 * Assigned once by the static initializer; each index's meaning depends on the order in which
	 * the strings were decoded.
	 */
	private static final String[] STRINGS;

	public SongMenuProvider(FilteredItemModel owner, Item track) {
		this.owner = owner;
		this.track = track;
	}

	/** The track the menu is for. */
	public Item getItem() {
		return track;
	}

	public FilteredItemModel getOwner() {
		return owner;
	}

	/**
	 * Adds one entry labelled STRINGS[14] followed by the trimmed title, with no action. It is
	 * skipped when there is no track or CollectionUtils reports the title empty.
	 */
	private void addTitleItem(final List<MenuEntry> items) {
		if (track == null || CollectionUtils.isEmpty(track.getTitle())) {
			return;
		}
		LocalizedText text = new LocalizedText(STRINGS[14] + track.getTitle().trim());
		items.add(new MenuAction(text, true, STRINGS[10], null));
	}

	/**
	 * Adds one entry per name in Item.tagNames, labelled STRINGS[1] plus the trimmed name;
	 * choosing an entry sets the track's tag to that label. Every entry's checked state follows
	 * track.hasFlag((byte) 2).
	 */
	private void addExtraItems(List<MenuEntry> items) {
		String[] names = Item.tagNames;
		boolean hasSet = names != null;
		boolean isAdvanced = ModeToolBar.isDebug();
		if (!hasSet) {
			return;
		}
		for (String rawName : names) {
			// The test uses the untrimmed name, so empty names appear only in debug mode, while
			// names made only of spaces always pass and trim to empty.
			if (!rawName.equals("") || isAdvanced) {
				String name = rawName.trim();
				LocalizedText text = new LocalizedText(STRINGS[1]
						+ name);
				boolean not_the_same = false;

				String itemTooltip = STRINGS[15];
				// When the label equals the track's current title, the match is logged, and a
				// non-empty name gets true as its second argument and tooltip STRINGS[3] in place
				// of STRINGS[15].
				if (text.toString().equals(track.getTitle())) {
					Log.LOGGER.debug(STRINGS[21], track.getTitle());
					if (!name.equals("")) {
						not_the_same = true;
						itemTooltip = STRINGS[3];
					}
				}
				MenuAction menuAction = new MenuAction(text, not_the_same,
						itemTooltip, new Runnable() {
							@Override
							public void run() {
								track.setTag(text.toString());
							}
						});
				menuAction.withChecked(track.hasFlag((byte) 2));
				items.add(menuAction);
			}
		}
	}

	@Override
	public List<MenuEntry> getMenuEntries(InputEvent2 hint) {
		boolean isDebug = ModeToolBar.isDebug();
		Exporter exporter = new Exporter(STRINGS[0], owner.getContext());
		// If an Exporter keyed by STRINGS[0] yields a target, and a second Exporter keyed by
		// STRINGS[13] finds a handler for it with this hint, that handler's collected list is
		// returned as is and no default entries are built. hint.target is set to this before the
		// second lookup.
		if (exporter.find(owner.getContext()) != null) {
			Object target = exporter.get();
			if (target != null) {
				hint.target = this;
				Exporter m = new Exporter(STRINGS[13], target);
				if (m.find(target, hint) != null) {
					return (List<MenuEntry>) m.collect(hint);
				}
			}
		}
		List<MenuEntry> items = new ArrayList<>();
		// No track means an empty menu once delegation has not answered.
		if (track == null) {
			return items;
		}
		Item pairTrack = Settings3.findPair(track);
		AppContext3 context = track.getAppContext();
		FilterView filterView = context.getFilterView();
		String specificInfo = STRINGS[6];
		String generalInfo = STRINGS[12];
		ConfigStore cfg = new ConfigStore();
		cfg.put(STRINGS[27], track);
		Runnable playAction = new Runnable() {
			@Override
			public void run() {
				context.playTrack(track, null, false, AppSettings.autoScale);
			}
		};
		LocalizedText localizedText = new LocalizedText(specificInfo);
		MenuAction action = new MenuAction(localizedText, generalInfo, playAction);
		items.add(action);

		DepthMapRenderer.addRenderAction(track, false, items);

		// The filtered-play entry and its separator are added only when the context is available
		// and a filter view exists.
		if (context.isAvailable()) {
			if (filterView != null) {
				String specificInfo2 = STRINGS[22];
				String generalInfo2 = STRINGS[30];
				Runnable playTrackAction = new Runnable() {
					@Override
					public void run() {
						context.playTrack(track, filterView, null);
					}

				};
				LocalizedText localizedEntry = new LocalizedText(specificInfo2);
				MenuAction menuAction = new MenuAction(localizedEntry, generalInfo2,
						playTrackAction);
				items.add(menuAction);
				items.add(new MenuSeparator());
			}
		}
		// For a paired track, adds entries to select it, play it and render it, plus a filtered
		// play when the same context conditions hold, each labelled with the pair's label. One
		// separator closes the group either way.
		if (pairTrack != null) {
			String specificInfo3 = STRINGS[24];
			String generalInfo3 = "";
			Runnable playTrackAction = new Runnable() {
				@Override
				public void run() {
					AppContext4.getInstance().select(pairTrack);
				}
			};
			localizedText = new LocalizedText(specificInfo3,pairTrack.getLabel());
			MenuAction menuAction = new MenuAction(localizedText, generalInfo3,
					playTrackAction);
			items.add(menuAction);
			String specificInfo2 = STRINGS[18];
			String generalInfo2 = STRINGS[9];
			cfg = new ConfigStore();
			cfg.put(STRINGS[28], pairTrack);
			playAction = new Runnable() {
				@Override
				public void run() {
					context.playTrack(pairTrack, null, false, AppSettings.autoScale);
				}
			};
			localizedText = new LocalizedText(specificInfo2,pairTrack.getLabel());
			action = new MenuAction(localizedText, generalInfo2, playAction);
			items.add(action);
			DepthMapRenderer.addRenderAction(pairTrack, false, items);
			if (context.isAvailable()) {
				if (filterView != null) {
					String specificInfo2s = STRINGS[26];
					String generalInfo2s = STRINGS[23];
					Runnable playTrackAction0 = new Runnable() {
						@Override
						public void run() {
							context.playTrack(pairTrack, filterView, null);
						}
					};
					LocalizedText localizedEntry = new LocalizedText(specificInfo2s,pairTrack.getLabel());
					menuAction = new MenuAction(localizedEntry, generalInfo2s,
							playTrackAction0);
					items.add(menuAction);
				}

			}
			items.add(new MenuSeparator());
		}
		// The delete entry and its separator appear only for playable tracks.
		if (track.isPlayable()) {
			String title = STRINGS[4];
			String specificInfo3 = STRINGS[25];
			Runnable deleteAction = new Runnable() {
				@Override
				public void run() {
					track.delete();
				}
			};
			MenuAction action2 = new MenuAction(new LocalizedText(title),
					specificInfo3, deleteAction);
			items.add(action2);
			 items.add(new MenuSeparator());
		}
		// With the feature on, adds the add entry, a select entry for playable tracks, the tag
		// entries and a pin toggle; with it off, only the title entry is added.
		if (Feature2.PLATINE_DETECTION.isEnabled()) {
			List<Item> single = new ArrayList<>();
			single.add(track);
			localizedText = new LocalizedText(STRINGS[8]);
			String specificInfo2 = STRINGS[16];
			Runnable addItemAction = new Runnable() {
				@Override
				public void run() {
					owner.getHost().addMenuItems(single);
				}
			};

			MenuAction addAction = new MenuAction(localizedText, specificInfo2,
					addItemAction);
			addAction.withChecked(track.hasFlag((byte) 2));
			items.add(addAction);
			if (track.isPlayable()) {
				localizedText = new LocalizedText(STRINGS[2]);
				specificInfo2 = STRINGS[20];
				Runnable selectItemAction = new Runnable() {
					@Override
					public void run() {
						owner.getHost().select(track);
					}
				};
				MenuAction selectAction = new MenuAction(localizedText, specificInfo2,
						selectItemAction);
				selectAction.withChecked(track.hasFlag((byte) 2));
				items.add(selectAction);
			}
			items.add(new MenuSeparator());
			addExtraItems(items);
			 items.add(new MenuSeparator());
			// pinned is captured when the menu is built, so the action sets the opposite of that
			// snapshot, not of the state at click time. The label is STRINGS[19] only when pinned
			// and not in debug mode.
			boolean pinned = track.isPinned();
			LocalizedText textPinned = new LocalizedText(pinned && !isDebug ? STRINGS[19]
					: STRINGS[7]);
			Runnable pinnedAction = new Runnable() {
				@Override
				public void run() {
					track.setPinned(!pinned, true);
				}
			};
			MenuAction pinnedItem = new MenuAction(textPinned, null, pinnedAction);
			items.add(pinnedItem);
		} else {
			addTitleItem(items);
		}
		return items;
	}

	/**
	 * Acts only when the event's property map holds a background task under STRINGS[29] whose
	 * config maps STRINGS[17] to this very track object, compared by reference; it then tells the
	 * owner the track changed.
	 */
	@Override
	public void onSelectionChanged(DrHolder drHolder) {
		PropertyMap dr = drHolder.getDr();
		BackgroundTask task = (BackgroundTask) dr.get(STRINGS[29]);
		if (task == null) {
			return;
		}
		ConfigStore cfg = task.getConfig();
		if (cfg == null) {
			return;
		}
		Item item = (Item) cfg.get(STRINGS[17]);
		if (item != track) {
			return;
		}
		owner.fireItemModified(track);
	}

	/**
	 * Start, stop, pause and idle events are ignored.
	 */
	@Override
	public void onStart(DrHolder drHolder) {
	}

	@Override
	public void onStop(DrHolder drHolder) {
	}

	@Override
	public void onPause(DrHolder drHolder) {
	}

	@Override
	public void onIdle(DrHolder drHolder) {
	}

	/**
	 * Same check as onSelectionChanged, but the task is read under STRINGS[11] and the track under
	 * STRINGS[5]; onTrackUpdated repeats it.
	 */
	@Override
	public void onTrackAdded(DrHolder drHolder) {
		PropertyMap dr = drHolder.getDr();
		BackgroundTask task = (BackgroundTask) dr.get(STRINGS[11]);
		if (task == null) {
			return;
		}
		ConfigStore cfg = task.getConfig();
		if (cfg == null) {
			return;
		}
		Item item = (Item) cfg.get(STRINGS[5]);
		if (item != track) {
			return;
		}
		owner.fireItemModified(track);
	}

	@Override
	public void onTrackUpdated(DrHolder drHolder) {
		PropertyMap dr = drHolder.getDr();
		BackgroundTask task = (BackgroundTask) dr.get(STRINGS[11]);
		if (task == null) {
			return;
		}
		ConfigStore cfg = task.getConfig();
		if (cfg == null) {
			return;
		}
		Item item = (Item) cfg.get(STRINGS[5]);
		if (item != track) {
			return;
		}
		owner.fireItemModified(track);
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * Returns "" when there is no track or the track has no metadata; otherwise returns the
	 * metadata text for the key.
	 */
	public String getMetaText(String key) {
		if (track == null) {
			return "";
		}
		if (track.getMetadata() == null) {
			return "";
		}
		return track.getMetadata().getText(key);
	}

	/**
	 * Returns null when there is no track or the track has no metadata; otherwise returns the
	 * metadata value for the key.
	 */
	public Object getMetaValue(String key) {
		if (track == null) {
			return null;
		}
		if (track.getMetadata() == null) {
			return null;
		}
		return track.getMetadata().getValue(key);
	}

	@Exported
	public Object findProperty(String key) {
		if (track == null) {
			return null;
		}
		return Exporter.lookup(key, track);
	}

	/**
	 * An Item counts as equal only if it is the same object as track; any other argument falls
	 * back to Object identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Item) {
			return track == (Item) obj;
		}
		return super.equals(obj);
	}

	public Item getTrack() {
		return track;
	}

	/**
	 * Returns "" when there is no track; otherwise the track evaluates the key with the given
	 * args.
	 */
	@Override
	public Object evaluate(String key, String... args) {
		return track == null ? "" : track.evaluate(key, args);
	}
}
