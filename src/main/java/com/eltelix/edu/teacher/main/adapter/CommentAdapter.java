/*
 * Shows a list of comments whose items are JSONObjects, choosing one of four row layouts from each
 * comment's contentType: text, image, audio or video. A base holder binds avatar, name, time,
 * reply count and text and has empty media setters. Each subclass overrides only the setters for
 * its own media, so getView can call every setter on every row. One MediaPlayer and one
 * AnimationDrawable are shared by all rows: tapping an audio row stops the previous animation and
 * plays the new clip from a background thread, and tapping a reply area stops any playback before
 * calling the listener.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.homework.PreviewPicturesActivity;
import com.eltelix.edu.teacher.homework.addpicture.ImageItem;
import com.eltelix.edu.teacher.main.VideoDisplayActivity_v2;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.main.util.TimeUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * T is cast to JSONObject on each bind and in getItemViewType, so every element must be a
 * JSONObject.
 */
public class CommentAdapter<T> extends BaseAdapter {
	/**
	 * Row types run from 0 to 3 because getViewTypeCount returns 4, and ListView expects types
	 * below that count.
	 */
	private static final int TEXT = 0;
	private static final int TEXT_PICTURE = 1;
	private static final int TEXT_AUDIO = 2;
	private static final int TEXT_VIDEO = 3;
	private List<T> mList;
	private Context mContext;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.cacheOnDisk(true)
	.showImageForEmptyUri(R.drawable.default_video)
	.showImageOnFail(R.drawable.default_video).build();
	private OnReplyClickListener mListener;

	/**
	 * Created on the first audio play and reused for every clip after; getMediaPlayer returns null
	 * until then.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * Animation of the row currently playing; it is replaced on each audio tap and stopped on
	 * completion, on error or on a reply tap.
	 */
	private AnimationDrawable ad;

	/**
	 * Leaves mList null; getCount then reports 0 until setList supplies a list.
	 */
	public CommentAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public CommentAdapter(Context mContext, List<T> mList) {
		super();
		this.mList = mList;
		this.mContext = mContext;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	public AnimationDrawable getAd() {
		return ad;
	}

	/**
	 * Does not notify the list, so the caller refreshes after swapping.
	 */
	public void setList(List<T> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return  mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextViewHolder viewHodler = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TEXT:
				viewHodler = new TextViewHolder();
				break;
			case TEXT_PICTURE:
				viewHodler = new PictureViewHolder();
				break;
			case TEXT_AUDIO:
				viewHodler = new AudioViewHolder();
				break;
			case TEXT_VIDEO:
				viewHodler = new VideoViewHolder();
				break;
			default:
				viewHodler = new TextViewHolder();
				break;
			}
			// The holder's inflate picks the layout for its type. The recycled branch can cast to
			// the base holder because every holder extends it.
			convertView = viewHodler.inflate(parent, mContext);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (TextViewHolder) convertView.getTag();
		}

		// Views are looked up on every bind, not only on creation, so the video holder's click
		// listener is also set again each time.
		viewHodler.findViewById(convertView);
		JSONObject comment = (JSONObject) mList.get(position);

		// 用户头像
		String faceUrl = EduURLConstant.AVATAR_IMG_UID_URL + JsonUtil.getStringValue(comment, "commentUid", "") + "&show=1";
		if (!faceUrl.equals("")) {
		}

		// addTime defaults to -1, in which case the time text keeps whatever the recycled row last
		// showed.
		Long ctime = JsonUtil.getLongValue(comment, "addTime", "-1");
		if (ctime != -1) {
			String dateTime = TimeUtils.getDateTime(TimeUtils.getTime(ctime));
			viewHodler.setTime(dateTime);
		}

		viewHodler.setName(JsonUtil.getStringValue(comment, "commentName", ""));
		viewHodler.setAvatar(faceUrl);
		viewHodler.setReplyCount("" + JsonUtil.getIntValue(comment, "replyCount", "0"));
		viewHodler.setContent(JsonUtil.getStringValue(comment, "textContent", ""));

		// Each of these does nothing unless the holder's type overrides it; for example,
		// setPicture only acts in an image row.
		viewHodler.setPictureThumb(JsonUtil.getStringValue(comment, "thumbURL", ""));
		viewHodler.setPicture(JsonUtil.getStringValue(comment, "mediaURL", ""));
		viewHodler.setAudio(JsonUtil.getStringValue(comment, "mediaURL", ""));

		viewHodler.setVideo(JsonUtil.getStringValue(comment, "mediaURL", ""));
		viewHodler.setVideoId(JsonUtil.getStringValue(comment, "videoId", ""));
		viewHodler.setVideoBackground(JsonUtil.getStringValue(comment, "thumbURL", ""));

		// With no listener set, the tap does nothing; otherwise a playing clip and its animation
		// are stopped before the position is passed on.
		viewHodler.rl_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
							ad.stop();
						}
					}
					mListener.onReplyClick(position);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// contentType is compared case-sensitively, and a missing or unknown value falls back to
		// plain text.
		JSONObject comment = (JSONObject) mList.get(position);
		String type = JsonUtil.getStringValue(comment, "contentType", "");
		int textType = TEXT;
		if (!"TEXT".equals(type)) {
			if ("IMAGE".equals(type)) {
				textType = TEXT_PICTURE;
			} else if ("AUDIO".equals(type)) {
				textType = TEXT_AUDIO;
			} else if ("VIDEO".equals(type)) {
				textType = TEXT_VIDEO;
			}
		}
		return textType;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	public void setListener(OnReplyClickListener mListener) {
		this.mListener = mListener;
	}

	private class TextViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView replyCount;
		public RelativeLayout rl_reply;

		public View inflate(ViewGroup parent, Context mContext) {
			View convertView= LayoutInflater.from(mContext)
	                .inflate(R.layout.item_comment_text, parent, false);
			return convertView;
		}

		public void findViewById(View convertView) {
			name = (TextView) convertView.findViewById(R.id.name);
			time = (TextView) convertView.findViewById(R.id.time);
			replyCount = (TextView) convertView.findViewById(R.id.replyCount);
			content = (TextView) convertView.findViewById(R.id.content);
			avatar = (ImageView) convertView.findViewById(R.id.avatar);
			rl_reply = (RelativeLayout) convertView.findViewById(R.id.rl_reply);
		}

		public void setName(String name) {
			this.name.setText(name);
		}

		public void setAvatar(String avatarUrl) {
			BitmapUtils.displayImage2Circle(avatar, avatarUrl, null, options);
		}

		public void setTime(String time) {
			this.time.setText(time);
		}

		public void setReplyCount(String replyCount) {
			this.replyCount.setText(replyCount);
		}

		/**
		 * Empty text hides the view with GONE so the row collapses; the text is set either way.
		 */
		public void setContent(String content) {
			if (!TextUtils.isEmpty(content)) {
				this.content.setText(content);
				this.content.setVisibility(View.VISIBLE);
			} else {
				this.content.setVisibility(View.GONE);
				this.content.setText(content);
			}
		}

		public void setPictureThumb(String pictureThumb) {

		}

		public void setPicture(String picture) {

		}

		public void setAudio(String audio) {

		}

		public void setVideo(String video) {

		}

		public void setVideoId(String videoId) {
			
		}

		public void setVideoBackground(String videoBackground) {
			
		}
	}
	private class PictureViewHolder extends TextViewHolder {
		private ImageView picture;

		@Override
		public View inflate(ViewGroup parent, Context mContext) {
			View convertView=LayoutInflater.from(mContext)
					.inflate(R.layout.item_comment_picture, parent, false);
			// Only this holder looks up its views during inflate; getView looks them up again
			// right after.
			findViewById(convertView);
			return convertView;
		}

		@Override
		public void findViewById(View convertView) {
			super.findViewById(convertView);
			picture = (ImageView) convertView.findViewById(R.id.iv_picture);
		}

		@Override
		public void setPicture(final String picture) {
			// The click opens the preview with a one-item list holding the full mediaURL, while
			// setPictureThumb loads the smaller thumbURL into the same view.
			this.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PreviewPicturesActivity.class);
					List<ImageItem> listItems;
					ImageItem imageItem;
					listItems = new ArrayList<ImageItem>();
					imageItem = new ImageItem();
					imageItem.setPath(picture);
					listItems.add(imageItem);
					intent.putExtra("pics", (Serializable) listItems);
					mContext.startActivity(intent);
				}
			});
		}

		@Override
		public void setPictureThumb(String pictureThumb) {
			ImageLoader.getInstance().displayImage(pictureThumb, picture,
					options);
		}

	}

	private class AudioViewHolder extends TextViewHolder {

		private LinearLayout ll_audio;
		private ImageView ivAudio;

		@Override
		public View inflate(ViewGroup parent, Context mContext) {

			View convertView=LayoutInflater.from(mContext)
					.inflate(R.layout.item_comment_audio, parent, false);
			return convertView;
		}

		@Override
		public void findViewById(View convertView) {
			super.findViewById(convertView);
			ll_audio = (LinearLayout) convertView.findViewById(R.id.ll_audio);
			ivAudio = (ImageView) convertView.findViewById(R.id.ivAudio);
		}

		@Override
		public void setAudio(final String audio) {

			ll_audio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the old animation is stopped here; the old clip itself is stopped in
					// startPlayAudio on the worker thread.
					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying()) {
							ad.stop();
						}
					}
					// A new drawable is loaded on each tap, so this row's image becomes its own
					// animation and the shared field now points to it.
					ad = (AnimationDrawable) mContext.getResources().getDrawable(
							R.drawable.l_voice);
					ivAudio.setImageDrawable(ad);
					ad.start();
					startPlayAudio(ad, audio, ivAudio);
				}
			});
		}

		/**
		 * prepare() blocks until the source is ready, hence the worker thread. Locking on the
		 * adapter keeps two quick taps from resetting the shared player at the same time.
		 */
		private void startPlayAudio(AnimationDrawable ad, String path, ImageView ivAudio) {
			// Prepares and plays the audio off the UI thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (CommentAdapter.this) {
					try {
						if (mMediaPlayer == null) {
							mMediaPlayer = new MediaPlayer();
						}
						// stop and then reset return the player to its idle state, which
						// setDataSource requires.
						mMediaPlayer.stop();
						mMediaPlayer.reset();
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.setDataSource(path);
						mMediaPlayer.prepare();
						// Completion arrives off the UI thread, so the animation stop and icon
						// reset are posted with runOnUiThread, which needs mContext to be an
						// Activity.
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ad.stop();
										ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
									}
								});
							}
						});
						mMediaPlayer.start();
					} catch (IOException e) {
						e.printStackTrace();
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ad.stop();
								ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
							}
						});
					}
					}
					
				}
			}).start();
		}
	}

	private class VideoViewHolder extends TextViewHolder {

		private FrameLayout fl_video;
		private ImageView ivVideo;
		/**
		 * URL and id are kept so the click listener, set when views are looked up, reads the
		 * values from the latest bind.
		 */
		private String videoUrl;
		private String mVideoId;

		@Override
		public View inflate(ViewGroup parent, Context mContext) {

			View convertView=LayoutInflater.from(mContext)
					.inflate(R.layout.item_comment_video, parent, false);
			return convertView;
		}

		@Override
		public void findViewById(View convertView) {
			super.findViewById(convertView);
			fl_video = (FrameLayout) convertView.findViewById(R.id.fl_video);
			ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
			fl_video.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							VideoDisplayActivity_v2.class);
					// The fixed extras media 5, flag 2 and broadcastType 3 go with the stored URL
					// and id to the video screen.
					intent.putExtra("media", 5);
					intent.putExtra("flag", 2);
					intent.putExtra("broadcastType", 3);
					intent.putExtra("url", videoUrl);
					intent.putExtra("id", mVideoId);
					mContext.startActivity(intent);
				}
			});
		}

		@Override
		public void setVideo(String video) {
			videoUrl = video;
			if (!StringUtils.isEmptyOrNull(video)) {
				ivVideo.setVisibility(View.VISIBLE);
			} else {
				ivVideo.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void setVideoBackground(String videoBackground) {
			// The thumbURL value fills ivVideo as the video's background image.
			ImageLoader.getInstance().displayImage(videoBackground,
					ivVideo, options);
		}

		@Override
		public void setVideoId(String videoId) {
			mVideoId = videoId;
		}

	}

	/**
	 * 点击回复数的回调
	 */
	public interface OnReplyClickListener {
		/**
		 * Receives the position of the row whose reply area was tapped.
		 */
		void onReplyClick(int position);
	}

}
