/*
 * Fills a RecyclerView with a user's mixed list of comments and links, plus either a trailing
 * loading row or a single empty row. getItemViewType picks the row type from each item's runtime
 * class, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. The
 * bind step also wires clicks: some push a CommentScreen onto the Backstack, normal links and
 * albums go to the owning UserProfileScreen, and image taps post a ZoomImageEvent on App.bus. The
 * items list and the showLoadingView flag are the state shared by counting, typing and binding.
 * Each mutator ends with notifyDataSetChanged.
 */
package com.fennonor.reddit.adapter;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fennonor.reddit.App;
import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;
import com.fennonor.reddit.events.ZoomImageEvent;
import com.fennonor.reddit.model.CommentThing;
import com.fennonor.reddit.model.Link;
import com.fennonor.reddit.model.LinkThing;
import com.fennonor.reddit.model.NestedComment;
import com.fennonor.reddit.model.Thing;
import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.screen.CommentScreen;
import com.fennonor.reddit.screen.Direction;
import com.fennonor.reddit.screen.UserProfileScreen;
import com.fennonor.reddit.utils.AndroidUtils;
import com.fennonor.reddit.utils.CommonActions;
import com.fennonor.reddit.utils.MarkdownUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class OverviewAdapter extends BaseLinkAdapter {
	/**
	 * Owning profile screen; it receives clicks on normal links and requests to show an album.
	 */
	private final UserProfileScreen screen;
	/**
	 * When true, getItemCount adds one row past the end of items, and getItemViewType reports that
	 * row as VIEW_TYPE_LOADING.
	 */
	private boolean showLoadingView = false;
	private final int ITEM_TYPE_COMMENT = 0;
	private final int ITEM_TYPE_LINK = 1;
	private final int VIEW_TYPE_LOADING = 2;
	/**
	 * Used for a Thing that is neither a CommentThing nor a LinkThing; it falls to the last branch
	 * of onCreateViewHolder.
	 */
	private final int ITEM_TYPE_UNKNOWN = -1;
	public final int VIEW_TYPE_EMPTY = 3;
	/**
	 * Null until setItems is called; holds the caller's list itself, not a copy.
	 */
	private List<Thing> items;

	public OverviewAdapter(UserProfileScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public int getItemCount() {
		// For example, 20 items give 21 rows and position 20 is the spinner. This branch calls
		// items.size() with no null check, so setItems must have run first.
		if (showLoadingView) {
			// Add one for the loading view
			return items.size() + 1;
		} else {
			// A null or empty list still yields one row, which getItemViewType maps to the empty
			// placeholder.
			return items != null && items.size() != 0 ? items.size() : 1;
		}
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		// Checked before the position test, so an empty list shows the empty view even while
		// loading: count is 0 + 1 = 1 and position 0 returns VIEW_TYPE_EMPTY.
		if (items == null || items.size() == 0) {
			return VIEW_TYPE_EMPTY;
		}
		// Any position at or past items.size() can only be the extra loading row.
		if (position < items.size()) {
			Thing item = items.get(position);
			if (item instanceof CommentThing) {
				viewType = ITEM_TYPE_COMMENT;
			} else if (item instanceof LinkThing) {
				viewType = ITEM_TYPE_LINK;
			} else {
				viewType = ITEM_TYPE_UNKNOWN;
			}
		} else {
			viewType = VIEW_TYPE_LOADING;
		}
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == ITEM_TYPE_COMMENT) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_comment, parent, false);
			return new CommentViewHolder(itemView);
		} else if (viewType == ITEM_TYPE_LINK) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.link_card, parent, false);
			return new LinkViewHolder(itemView);
		} else if (viewType == VIEW_TYPE_LOADING) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_row, parent, false);
			return new LoadingViewHolder(v);
		} else if (viewType == VIEW_TYPE_EMPTY) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty, parent, false);
			return new EmptyViewHolder(v);
		} else {
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Placeholder rows carry no data, so nothing is bound.
		if (getItemViewType(position) == VIEW_TYPE_LOADING || getItemViewType(position) == VIEW_TYPE_EMPTY) {
			// Do nothing
		} else {
			Thing thing = items.get(position);
			if (thing instanceof CommentThing) {
				final CommentViewHolder holder = (CommentViewHolder) viewHolder;
				final NestedComment comment = ((CommentThing) thing).data;
				holder.mCommentTitle.setText(comment.linkTitle);
				holder.mCommentByline.setText(comment.getByline(viewHolder.itemView.getContext()));
				// If markdown conversion throws, the raw body text is shown instead.
				try {
					Spannable spannable = MarkdownUtils.markDownToSpannableWithLinks(viewHolder.itemView.getContext(), comment.body);
					holder.mCommentBody.setText(spannable);
				} catch (Exception e) {
					holder.mCommentBody.setText(comment.body);
				}
				holder.mCommentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Link link = new Link();
						link.author = comment.linkAuthor;
						link.title = comment.linkTitle;
						// Keeps the text after the first underscore, so "x_abc" becomes "abc";
						// with no underscore, indexOf gives -1 and the whole string is kept.
						link.id = comment.linkId.substring(comment.linkId.indexOf("_") + 1, comment.linkId.length());
						link.subreddit = comment.subreddit;
						// The comment's own id is passed along with the rebuilt Link.
						CommentScreen commentScreen = new CommentScreen(link, holder.itemView.getContext(), comment.id);
						((MyActivity) holder.itemView.getContext()).setCurrentScreen(commentScreen, Direction.FORWARD);
						Backstack.getInstance().addScreen(commentScreen);
					}
				});
			} else if (thing instanceof LinkThing) {
				final LinkViewHolder holder = (LinkViewHolder) viewHolder;
				final Link item = ((LinkThing) thing).data;
				// Stickied is tested before YouTube, so a stickied YouTube post gets the pushpin.
				// The spans cover only index 0 to 1, so just the icon's first character gets the
				// icon font and colour.
				if (item.stickied) {
					SpannableStringBuilder titleText = new SpannableStringBuilder();
					titleText.append(holder.itemView.getContext().getResources().getString(R.string.icon_pushpin));
					titleText.append("  ");
					titleText.append(Html.fromHtml(item.title));
					titleText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(holder.itemView.getContext().getAssets(), "fontawesome-webfont.ttf")), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					titleText.setSpan(new ForegroundColorSpan(AndroidUtils.getColorFromAttribute(holder.itemView.getContext(), R.attr.stickied_image)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.title.setText(titleText);
				} else if (item.isYoutubeLink()) {
					SpannableStringBuilder titleText = new SpannableStringBuilder();
					titleText.append(holder.itemView.getContext().getResources().getString(R.string.icon_youtube_play));
					titleText.append("  ");
					titleText.append(Html.fromHtml(item.title));
					titleText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(holder.itemView.getContext().getAssets(), "fontawesome-webfont.ttf")), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.title.setText(titleText);
				} else {
					// Titles go through Html.fromHtml, so HTML entities in them are decoded.
					holder.title.setText(Html.fromHtml(item.title));
				}
				SpannableStringBuilder builder = item.getSubtitle(viewHolder.itemView.getContext());
				holder.subtitle.setText(builder, TextView.BufferType.SPANNABLE);
				// Clears album thumbnails that a recycled holder may still show from an earlier
				// item.
				holder.albumLayout.removeAllViews();
				// The album strip needs at least two album images; a one-image album falls through
				// to the single-thumbnail path.
				if (item.getImgurAlbumId() != null && item.imgurAlbum != null && item.imgurAlbum.data != null && item.imgurAlbum.data.size() >= 2) {
					holder.imageView.setVisibility(View.GONE);
					holder.albumLayout.setVisibility(View.VISIBLE);
					addPhotosToAlbumLayout(holder.itemView.getContext(), holder.albumLayout, item.imgurAlbum);
				} else {
					holder.albumLayout.setVisibility(View.GONE);
					// The values "self" and "default", and blank URLs, mean there is no thumbnail
					// to load.
					if (StringUtils.isBlank(item.getImageUrl()) || item.getImageUrl().equals("self") || item.getImageUrl().equals("default")) {
						holder.imageView.setVisibility(View.GONE);
					} else {
						holder.imageView.setVisibility(View.VISIBLE);
						// The view's width is unknown until layout, so loading waits for the first
						// pre-draw. The listener removes itself so the load runs only once.
						holder.imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
								setImageForWidth(item, holder.imageView.getWidth(), holder.imageView);
								// Returning true lets the pending draw go ahead.
								return true;
							}
						});
					}
				}
				// Builds the icon, two spaces, then the count, e.g. 42 gives the icon followed by
				// "42 comments". Only the first character gets the icon font.
				SpannableStringBuilder commentsText = new SpannableStringBuilder();
				commentsText.append(holder.itemView.getContext().getResources().getString(R.string.icon_comment));
				commentsText.append("  ");
				commentsText.append(Integer.toString(item.numComments));
				commentsText.append(" comments");
				commentsText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(holder.itemView.getContext().getAssets(), "fontawesome-webfont.ttf")), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.comments.setText(commentsText);
				// Clicks are routed in this order: YouTube, self post, cross post, then normal
				// link. Each branch sets or clears the image listener as well as the card's.
				if (item.isYoutubeLink()) {
					holder.linkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							CommonActions.handleYoutubeClick(item.getYoutubeVideoId(), item.getYoutubeStartTime(),
									(AppCompatActivity) holder.itemView.getContext());
						}
					});
					holder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonActions.handleYoutubeClick(item.getYoutubeVideoId(), item.getYoutubeStartTime(),
									(AppCompatActivity) holder.itemView.getContext());
						}
					});
				} else if (item.isSelf) {
					holder.linkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							displayComments(item, holder);
						}
					});
					// A recycled holder may still carry an earlier item's image action.
					holder.imageView.setOnClickListener(null);
				} else if (item.isCrossPost()) {
					holder.linkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonActions.displayCrossPost(item, (MyActivity) holder.itemView.getContext());
						}
					});
					holder.imageView.setOnClickListener(null);
				} else {
					holder.linkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							screen.handleClickForNormalLink(item);
						}
					});
					holder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Posts an event carrying the tapped view and its Link.
							App.bus.post(new ZoomImageEvent(holder.imageView, item));
						}
					});
				}
				holder.comments.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						displayComments(item, holder);
					}
				});
				// Set for every link, but it only takes taps while albumLayout is visible, because
				// a GONE view gets no clicks.
				holder.albumLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						screen.showAlbum(item, item.imgurAlbum);
					}
				});
				// Lets code holding only the row view read back its Link.
				holder.itemView.setTag(item);
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
				int top;
				// Puts a 1dp gap above every card except the first. The dp value is converted to
				// pixels and truncated, e.g. 3px at density 3.0.
				if (position > 0) {
					top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, holder.itemView.getContext().getResources().getDisplayMetrics());
				} else {
					top = 0;
				}
				params.setMargins(0, top, 0, 0);
				holder.itemView.setLayoutParams(params);
			}
		}
	}

	private class LoadingViewHolder extends RecyclerView.ViewHolder {
		public LoadingViewHolder(View v) {
			super(v);
		}
	}

	private class EmptyViewHolder extends RecyclerView.ViewHolder {
		public EmptyViewHolder(View v) {
			super(v);
		}
	}

	/**
	 * Stores the given reference and redraws every row.
	 */
	public void setItems(List<Thing> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public List<Thing> getItems() {
		return items;
	}

	/**
	 * Setting the flag makes getItemCount report one extra row; the full refresh makes it appear.
	 */
	public void addLoadingView() {
		//add loading view
		showLoadingView = true;
		notifyDataSetChanged();
	}

	public void removeLoadingView() {
		showLoadingView = false;
		notifyDataSetChanged();
	}

	/**
	 * removeAll changes the caller's list, dropping entries equal to ones already held, and
	 * this.items must be non-null and modifiable. For example, held [A,B] plus incoming [B,C]
	 * gives [A,B,C].
	 */
	public void appendItems(List<Thing> items) {
		items.removeAll(this.items);
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Returns the last item's name, or null when the list is empty or the last item is neither a
	 * link nor a comment. items must be non-null.
	 */
	public String getLastItemId() {
		String lastId = null;
		if (items.size() != 0) {
			Thing thing = items.get(items.size() - 1);
			if (thing instanceof LinkThing) {
				lastId = ((LinkThing) items.get(items.size() - 1)).data.name;
			} else if (thing instanceof CommentThing) {
				lastId = ((CommentThing) items.get(items.size() - 1)).data.name;
			}
		}
		return lastId;
	}

	/**
	 * The sub-views are looked up only when the layout has link_title; otherwise every field stays
	 * null.
	 */
	public static class LinkViewHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private TextView subtitle;
		private SimpleDraweeView imageView;
		private RelativeLayout albumLayout;
		private View imageViewFrame;
		private TextView comments;
		private View linkLayout;

		public LinkViewHolder(View itemView) {
			super(itemView);
			this.title = (TextView) itemView.findViewById(R.id.link_title);
			if (title != null) {
				this.subtitle = (TextView) itemView.findViewById(R.id.link_subtitle);
				this.imageView = (SimpleDraweeView) itemView.findViewById(R.id.link_image);
				this.albumLayout = (RelativeLayout) itemView.findViewById(R.id.link_album_layout);
				this.imageViewFrame = itemView.findViewById(R.id.link_image_frame);
				this.comments = (TextView) itemView.findViewById(R.id.link_comments);
				this.linkLayout = itemView.findViewById(R.id.link_layout);
				// On API 21 and up, moves the frame's drawable hotspot to the touch point.
				// Returning false leaves the touch for click handling.
				imageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							imageViewFrame.drawableHotspotChanged(event.getX(), event.getY());
						}
						return false;
					}
				});
				// The overflow control in the link card is hidden in this list.
				itemView.findViewById(R.id.overflow).setVisibility(View.GONE);
			}
		}
	}

	public static class CommentViewHolder extends RecyclerView.ViewHolder {
		private final View mCommentLayout;
		private final TextView mCommentTitle;
		public final TextView mCommentByline;
		public final TextView mCommentBody;

		public CommentViewHolder(View itemView) {
			super(itemView);
			mCommentLayout = itemView.findViewById(R.id.comment_layout);
			mCommentTitle = (TextView) itemView.findViewById(R.id.comment_title);
			mCommentByline = (TextView) itemView.findViewById(R.id.comment_byline);
			mCommentBody = (TextView) itemView.findViewById(R.id.comment_body);
		}
	}

	/**
	 * Registers the screen with the Backstack first, then makes it the current screen.
	 */
	private void displayComments(Link item, LinkViewHolder holder) {
		Bundle b = new Bundle();
		b.putParcelable("Link", item);
		CommentScreen commentScreen = new CommentScreen(item, holder.itemView.getContext());
		Backstack.getInstance().addScreen(commentScreen);
		((MyActivity) holder.itemView.getContext()).setCurrentScreen(commentScreen, Direction.FORWARD);
	}
}
