/*
 * A single row of the music selection list. The constructor inflates single_music_list into the
 * view itself and caches every child view it needs. bind() then lays the row out as one of four
 * kinds: a header, a "more" footer, a row showing only a background image (index -5), or a full
 * song row. For a song row it sets the chart rank, the difficulty dots, badges chosen from the
 * item's flag strings, the perfect-play and grade marks, and the price or buy controls. It loads
 * album art from bundled assets and falls back to a URL loader. Both buy buttons are tagged with
 * the song id so that click handlers can tell which song was pressed.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.tapsonic_cn.music.MusicListBuilder.SongItem;
import co.kr.tortara.util.GlobalHolder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class MusicListItemView extends RelativeLayout
{
	private Context context = null;
	/**
	 * Source of bundled album thumbnails, which bind() opens by path under "thumbnails/".
	 */
	private AssetManager assetManager = null;
	
	// 이미지 아이템
	private ImageView backgroundImage = null;
	private ImageView rankImage = null;
	private ImageView perfectPlayImage = null;
	private ImageView newImage = null;
	
	// 악곡 구매 버튼(할인버전)
    public  ImageView buyButtonSale = null;
    
    // 악곡 구매 버튼
    public ImageView buyButton = null;
    		
    private ImageView premiumImage = null;
    private ImageView freeImage = null;
    private ImageView pointFrontImage = null; // 일반 악곡 포인트 아이콘
    private ImageView pointRearImage = null; // 프리미엄 악곡 포인트 아이콘
    private ImageView lockImage = null;
    private ImageView downImage = null;
    private ImageView slot1Image = null;
    private ImageView slot2Image = null;
    private ImageView chartImage = null;
    private ImageView challengeImage = null;
    private ImageView albumImage = null;
    private ImageView headerBackground = null;
    private ImageView footerBackground = null;
    private ImageView hotImage = null;
    /**
     * The ten difficulty dots, filled in order by the constructor; slot i is dot number i+1 from
     * the start.
     */
    private ImageView[] difficultyImages = new ImageView[10];
    
    //텍스트 아이템
    private TextView pointFrontText = null; // 일반 악곡 포인트 텍스트
    private TextView pointRearText = null; // 프리미엄 악곡 포인트 텍스트
    private TextView perfectPlayCountText = null;
    private TextView titleText = null;
    private TextView artistText = null;
    private TextView chartText = null;
    private TextView footerText = null;
    private TextView headerText = null;
    
    private int musicId = 0;
    
    /**
     * The three grade arrays are indexed by bind()'s bestGrade. Any value outside 0..2 throws
     * ArrayIndexOutOfBoundsException whenever a perfect-play or king icon is needed.
     */
    private final int[] perfectColors = new int[]{0xff99FF00, 0xff00FFFF, 0xffFFCCCC}; // basic pro legend    
    private final int[] perfectIcons = new int[]{R.drawable.basic_perfect, R.drawable.pro_perfect, R.drawable.legend_perfect}; // basic pro legend
    private final int[] kingIcons = new int[]{R.drawable.basic_king, R.drawable.pro_king, R.drawable.legend_king}; // basic pro legend
    /**
     * Maps a clamped difficulty d to the dot image at index d-1. Levels 1–3 use round_01, 4–6 use
     * round_02, 7–9 use round_03 and 10 uses round_04.
     */
    private final int[] difficultyIcons = new int[]
    {
    	R.drawable.difficulty_round_01,
    	R.drawable.difficulty_round_01,
    	R.drawable.difficulty_round_01,
    	R.drawable.difficulty_round_02,
    	R.drawable.difficulty_round_02,
    	R.drawable.difficulty_round_02,
    	R.drawable.difficulty_round_03,
    	R.drawable.difficulty_round_03,
    	R.drawable.difficulty_round_03,
    	R.drawable.difficulty_round_04
    }; 
    
    /**
     * Must not exceed the lengths of difficultyImages and difficultyIcons, both 10, because the
     * loops index them up to maxDifficulty-1.
     */
    private final int maxDifficulty = 10;
    
    /**
     * Inflating with this as the root attaches the layout's children to this RelativeLayout. That
     * is why the findViewById calls that follow must come after the inflate.
     */
    public MusicListItemView(final Context context, final AssetManager assetManager) 
	{
		super(context);
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.single_music_list, this);
		
		this.assetManager = assetManager;
		
		this.difficultyImages[0] = (ImageView)this.findViewById(R.id.TrackMusicDifficultyImage1);
		this.difficultyImages[1] = (ImageView)this.findViewById(R.id.TrackMusicDifficultyImage2);
		this.difficultyImages[2] = (ImageView)this.findViewById(R.id.TrackMusicDifficultyImage3);
		this.difficultyImages[3] = (ImageView)this.findViewById(R.id.TrackMusicDifficultyImage4);
		this.difficultyImages[4] = (ImageView)this.findViewById(R.id.TrackMusicDifficultyImage5);
		this.difficultyImages[5] = (ImageView)this.findViewById(R.id.TrackMusicDifficultyImage6);
		this.difficultyImages[6] = (ImageView)this.findViewById(R.id.TrackMusicDifficultyImage7);
		this.difficultyImages[7] = (ImageView)this.findViewById(R.id.TrackMusicDifficultyImage8);
		this.difficultyImages[8] = (ImageView)this.findViewById(R.id.TrackMusicDifficultyImage9);
		this.difficultyImages[9] = (ImageView)this.findViewById(R.id.TrackMusicDifficultyImage10);

		this.albumImage = (ImageView)this.findViewById(R.id.MusicListAlbum);
		this.backgroundImage = (ImageView)this.findViewById(R.id.MusicListBackground);
		this.rankImage = (ImageView)this.findViewById(R.id.TrackRank);
		this.perfectPlayImage = (ImageView)this.findViewById(R.id.TrackPerfectPlayImage);
		this.newImage = (ImageView)this.findViewById(R.id.TrackNew);
		this.buyButtonSale = (ImageView)this.findViewById(R.id.TrackMusicBuyBtn2);
		this.buyButton = (ImageView)this.findViewById(R.id.TrackMusicBuyBtn);
		this.premiumImage = (ImageView)this.findViewById(R.id.TrackMusicPremium);
		this.freeImage = (ImageView)this.findViewById(R.id.TrackMusicFree);
		this.pointFrontImage = (ImageView)this.findViewById(R.id.TrackMusicPointFront);
		this.pointRearImage = (ImageView)this.findViewById(R.id.TrackMusicPointRear);
		this.lockImage = (ImageView)this.findViewById(R.id.TrackMusicLock);
		this.downImage = (ImageView)this.findViewById(R.id.TrackMusicDown);
		this.slot1Image = (ImageView)this.findViewById(R.id.TrackMusicSlot1);
		this.slot2Image = (ImageView)this.findViewById(R.id.TrackMusicSlot2);
		this.chartImage = (ImageView)this.findViewById(R.id.TrackChart);
		this.challengeImage = (ImageView)this.findViewById(R.id.TrackChallenge);
		this.headerBackground = (ImageView)this.findViewById(R.id.SingleMusicListHeaderBG);
		this.footerBackground = (ImageView)this.findViewById(R.id.SingleMusicListFooterBackBG);
		this.hotImage = (ImageView)this.findViewById(R.id.TrackHotImage);		
		this.pointFrontText = (TextView)this.findViewById(R.id.TrackPointFront);
		this.pointRearText = (TextView)this.findViewById(R.id.TrackPointRear);
		this.perfectPlayCountText = (TextView)this.findViewById(R.id.MusicListPerfectPlayCnt);
		this.titleText = (TextView)this.findViewById(R.id.MusicListTitle);
		this.artistText = (TextView)this.findViewById(R.id.MusicListArtist);
		this.chartText = (TextView)this.findViewById(R.id.TrackChartText);
		this.footerText = (TextView)this.findViewById(R.id.SingleMusicListFooterText);
		this.headerText = (TextView)this.findViewById(R.id.SingleMusicListHeaderText);
	}
    
    /**
     * Treats text as a key in the cipher JSON object and returns its mapped string. A missing key
     * raises JSONException, which is caught, so the original text comes back unchanged.
     */
    private static String decryptText(final String text)
    {
    	String result = text; 
    	
    	try
    	{
    		result = AppSettings.getInstance().cipher.getString(result);    		
    	}
    	catch (final org.json.JSONException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return result;
    }
    
    private void setHeaderVisibility(final int visibility)
    {
    	this.headerBackground.setVisibility(visibility);
    	this.headerText.setVisibility(visibility);
    }
    
    /**
     * Covers every song-row view except the header and footer pieces, so a caller can switch the
     * whole song body at once before adjusting single views.
     */
    private void setContentVisibility(final int visibility)
    {
    	this.albumImage.setVisibility(visibility);
    	this.backgroundImage.setVisibility(visibility);
		this.rankImage.setVisibility(visibility);
		this.perfectPlayImage.setVisibility(visibility);
		this.newImage.setVisibility(visibility);
		this.buyButtonSale.setVisibility(visibility);
		this.buyButton.setVisibility(visibility);
		this.premiumImage.setVisibility(visibility);
		this.freeImage.setVisibility(visibility);
		this.pointFrontImage.setVisibility(visibility);
		this.pointRearImage.setVisibility(visibility);
		this.lockImage.setVisibility(visibility);
		this.downImage.setVisibility(visibility);
		this.slot1Image.setVisibility(visibility);
		this.slot2Image.setVisibility(visibility);
		this.chartImage.setVisibility(visibility);
		this.challengeImage.setVisibility(visibility);
		
		for (int i = 0; i < maxDifficulty; ++i)
			this.difficultyImages[i].setVisibility(visibility);
		
		this.pointFrontText.setVisibility(visibility);
		this.pointRearText.setVisibility(visibility);
		this.perfectPlayCountText.setVisibility(visibility);
		this.titleText.setVisibility(visibility);
		this.artistText.setVisibility(visibility);
		this.chartText.setVisibility(visibility);			
		
		this.hotImage.setVisibility(visibility);
    }
    
    private void setFooterVisibility(final int visibility)
    {
    	this.footerBackground.setVisibility(visibility);
    	this.footerText.setVisibility(visibility);
    }
	
	/**
	 * bestGrade selects the basic/pro/legend icon and colour, and sound picks the lit or dimmed
	 * point mark. Each branch first sets the header, content and footer groups, so a reused row
	 * does not keep the group visibility of the item it showed before.
	 */
	public final void bind(final SongItem item, final int bestGrade, final boolean sound)
	{		
		if(item.isHeader())
		{
			// Header rows show only the header text, which is passed through decryptText and
			// coloured with item.color.
			this.setHeaderVisibility(View.VISIBLE);
			this.setContentVisibility(View.GONE);
			this.setFooterVisibility(View.GONE);			
			
			this.headerText.setText(MusicListItemView.decryptText(item.trackName));
			this.headerText.setTextColor(item.color);
		}
		else if(item.isMoreHeader())
		{
			// "More" rows show only the footer text, handled the same way as a header.
			this.setHeaderVisibility(View.GONE);
			this.setContentVisibility(View.GONE);
			this.setFooterVisibility(View.VISIBLE);			
			
			this.footerText.setText(MusicListItemView.decryptText(item.trackName));
			this.footerText.setTextColor(item.color);
		}
		else if(item.index == -5)
		{
			// Rows with index -5 hide everything except the background image. A badgeRes of -1
			// keeps whatever image the background already holds.
			this.setHeaderVisibility(View.GONE);
			this.setContentVisibility(View.GONE);
			this.setFooterVisibility(View.GONE);
			
			this.backgroundImage.setVisibility(View.VISIBLE);
			
			if(-1 != item.badgeRes)
				this.backgroundImage.setImageResource(item.badgeRes);
		}
		else
		{
			// Full song row: everything is made visible first, then each badge below is hidden or
			// shown on its own.
			this.setHeaderVisibility(View.GONE);
			this.setContentVisibility(View.VISIBLE);
			this.setFooterVisibility(View.GONE);
			
			// The tag carries the song id so that a buy-button click handler can read which song
			// was pressed.
			this.musicId = item.tiid;
			
			this.buyButtonSale.setTag(Integer.valueOf(this.musicId));
			this.buyButton.setTag(Integer.valueOf(this.musicId));
					
			int rank = item.displayRank;
			
			// A displayRank of 0 hides the chart badge; any other value is shown as a number, such
			// as "7".
			if(rank != 0)
			{
				this.chartImage.setVisibility(View.VISIBLE);
				this.chartText.setVisibility(View.VISIBLE);
				this.chartText.setText(Integer.toString(rank));
			}
			else
			{
				this.chartImage.setVisibility(View.INVISIBLE);
				this.chartText.setVisibility(View.INVISIBLE);
			}
			
			int difficulty = item.difficulty;
			
			// Clamps the level to 1..10, so 12 becomes 10 and 0 or a negative value becomes 1.
			// This keeps difficulty-1 a valid index into difficultyIcons.
			if(difficulty > maxDifficulty)
				difficulty = maxDifficulty;
			else if(difficulty <= 0)
				difficulty = 1;
			
			for(int i = 0; i < maxDifficulty; ++i)
			{
				// Every dot, including hidden ones, gets the image for the whole level. For
				// difficulty 5, all ten get round_02 and only the first five are visible.
				this.difficultyImages[i].setImageResource(this.difficultyIcons[difficulty - 1]);
				
				if(i < difficulty)
					this.difficultyImages[i].setVisibility(View.VISIBLE);
				else
					this.difficultyImages[i].setVisibility(View.INVISIBLE);
			}
			
			String title = item.trackName;
			final String artist = item.artistName;
			
			// Title and artist are shown as given, without the decryptText lookup used for header
			// and footer text.
			this.titleText.setText(title);
			this.artistText.setText(artist);
			
			final ArrayList<String> attributes = item.flags;
			final int point = item.coupon;
			final int perfectPlayCount = item.allCombo;
			final String rankText = item.rank;
			
			if(attributes.contains("hot"))
				this.hotImage.setVisibility(View.VISIBLE);
			else
				this.hotImage.setVisibility(View.INVISIBLE);
			
			// The "new" badge needs both the flag and an empty rank string; a song with any rank,
			// or a null rank, hides it.
			if(attributes.contains("new") && "".equals(rankText))
				this.newImage.setVisibility(View.VISIBLE);
			else
				this.newImage.setVisibility(View.INVISIBLE);
			
			if(attributes.contains("down"))
				this.downImage.setVisibility(View.VISIBLE);
			else
				this.downImage.setVisibility(View.INVISIBLE);
			
			// The lock shows by default and is hidden only when the "unlocked" flag is present.
			if(attributes.contains("unlocked"))
				this.lockImage.setVisibility(View.INVISIBLE);
			else
				this.lockImage.setVisibility(View.VISIBLE);
			
			// Challenge songs hide both placeholder slots, the rank and the perfect-play marks,
			// showing only the challenge badge.
			if(attributes.contains("challenge"))
			{
				this.challengeImage.setVisibility(View.VISIBLE);
				this.slot1Image.setVisibility(View.INVISIBLE);
				this.slot2Image.setVisibility(View.INVISIBLE);
				this.rankImage.setVisibility(View.INVISIBLE);
				this.perfectPlayImage.setVisibility(View.INVISIBLE);
				this.perfectPlayCountText.setVisibility(View.INVISIBLE);
			}
			else
			{
				this.challengeImage.setVisibility(View.INVISIBLE);
					
				// A count of 0 shows the empty slot1 placeholder. A count of 50 or more shows the
				// king icon with no number. Counts from 1 to 49 show the perfect icon and the
				// number; for example, 12 with bestGrade 1 shows pro_perfect and "12" in
				// 0xff00FFFF.
				if(perfectPlayCount == 0)
				{
					this.slot1Image.setVisibility(View.VISIBLE);
					this.perfectPlayImage.setVisibility(View.INVISIBLE);
					this.perfectPlayCountText.setVisibility(View.INVISIBLE);					
				}
				else if(perfectPlayCount >= 50)
				{
					this.slot1Image.setVisibility(View.INVISIBLE);
					this.perfectPlayImage.setVisibility(View.VISIBLE);
					this.perfectPlayCountText.setVisibility(View.INVISIBLE);
					this.perfectPlayImage.setImageResource(this.kingIcons[bestGrade]);
				}
				else
				{				
					this.slot1Image.setVisibility(View.INVISIBLE);
					this.perfectPlayImage.setVisibility(View.VISIBLE);
					this.perfectPlayCountText.setVisibility(View.VISIBLE);
					this.perfectPlayImage.setImageResource(this.perfectIcons[bestGrade]);
					this.perfectPlayCountText.setText(Integer.toString(perfectPlayCount));
					this.perfectPlayCountText.setTextColor(this.perfectColors[bestGrade]);
				}
				
				// Only the lowercase letters s, a, b, c, d and f show a rank image. Any other
				// text, including "", shows the slot2 placeholder instead.
				if("s".equals(rankText)) 
				{
					this.slot2Image.setVisibility(View.INVISIBLE);
					this.rankImage.setVisibility(View.VISIBLE);
					this.rankImage.setImageResource(R.drawable.rank_s);
				} 
				else if ("a".equals(rankText)) 
				{
					this.slot2Image.setVisibility(View.INVISIBLE);
					this.rankImage.setVisibility(View.VISIBLE);
					this.rankImage.setImageResource(R.drawable.rank_a);
				} 
				else if ("b".equals(rankText)) 
				{
					this.slot2Image.setVisibility(View.INVISIBLE);
					this.rankImage.setVisibility(View.VISIBLE);
					this.rankImage.setImageResource(R.drawable.rank_b);
				} 
				else if ("c".equals(rankText)) 
				{
					this.slot2Image.setVisibility(View.INVISIBLE);
					this.rankImage.setVisibility(View.VISIBLE);
					this.rankImage.setImageResource(R.drawable.rank_c);
				} 
				else if ("d".equals(rankText)) 
				{
					this.slot2Image.setVisibility(View.INVISIBLE);
					this.rankImage.setVisibility(View.VISIBLE);
					this.rankImage.setImageResource(R.drawable.rank_d);
				}
				else if ("f".equals(rankText)) 
				{
					this.slot2Image.setVisibility(View.INVISIBLE);
					this.rankImage.setVisibility(View.VISIBLE);
					this.rankImage.setImageResource(R.drawable.rank_f);
				}
				else
				{
					this.slot2Image.setVisibility(View.VISIBLE);
					this.rankImage.setVisibility(View.INVISIBLE);
				}
			}
			
			if(attributes.contains("purchased"))
			{
				// Purchased songs get the premium background and icon_premium_a, and every price
				// and buy control is hidden.
				this.backgroundImage.setImageResource(R.drawable.selectmusic_btn_list_premium);
				
				this.freeImage.setVisibility(View.INVISIBLE);
				this.premiumImage.setVisibility(View.VISIBLE);
				this.premiumImage.setImageResource(R.drawable.icon_premium_a);
				
				this.pointFrontImage.setVisibility(View.INVISIBLE);
				this.pointRearImage.setVisibility(View.INVISIBLE);
				this.pointFrontText.setVisibility(View.INVISIBLE);
				this.pointRearText.setVisibility(View.INVISIBLE);
				this.buyButtonSale.setVisibility(View.INVISIBLE);
				this.buyButton.setVisibility(View.INVISIBLE);
			}
			else
			{						
				//악곡 별 포인트가 없으면 무조건 무료곡
				this.backgroundImage.setImageResource(R.drawable.selectmusic_btn_list_first);
				
				// An unpurchased premium song shows its price in the rear point slot and both buy
				// buttons. The "sale" flag only changes the image of buyButtonSale.
				if(attributes.contains("premium"))
				{
					this.premiumImage.setVisibility(View.VISIBLE);
					this.premiumImage.setImageResource(R.drawable.icon_premium);
					this.freeImage.setVisibility(View.INVISIBLE);
					this.pointFrontImage.setVisibility(View.INVISIBLE);
					this.pointFrontText.setVisibility(View.INVISIBLE);						
					this.pointRearImage.setVisibility(View.VISIBLE);
					this.pointRearText.setVisibility(View.VISIBLE);
					this.pointRearText.setText(Integer.toString(point));
					this.buyButtonSale.setVisibility(View.VISIBLE);
					this.buyButton.setVisibility(View.VISIBLE);
					
					if(attributes.contains("sale"))
						this.buyButtonSale.setImageResource(R.drawable.ms_shopsale_nm);
					else
						this.buyButtonSale.setImageResource(R.drawable.ms_cart_nm);
				}
				else if(point == 0)
				{
					// A non-premium song with 0 points is shown as free, with no price or buy
					// button.
					this.premiumImage.setVisibility(View.INVISIBLE);
					this.freeImage.setVisibility(View.VISIBLE);
					this.pointFrontImage.setVisibility(View.INVISIBLE);
					this.pointFrontText.setVisibility(View.INVISIBLE);						
					this.pointRearImage.setVisibility(View.INVISIBLE);
					this.pointRearText.setVisibility(View.INVISIBLE);
					this.buyButtonSale.setVisibility(View.INVISIBLE);
					this.buyButton.setVisibility(View.INVISIBLE);
				}
				else
				{
					// A non-premium song that costs points shows its price in the front point
					// slot, with no buy buttons.
					this.premiumImage.setVisibility(View.INVISIBLE);
					this.freeImage.setVisibility(View.INVISIBLE);
					this.pointFrontImage.setVisibility(View.VISIBLE);
					this.pointFrontText.setVisibility(View.VISIBLE);						
					this.pointFrontText.setText(Integer.toString(point));
					this.pointRearImage.setVisibility(View.INVISIBLE);
					this.pointRearText.setVisibility(View.INVISIBLE);
					this.buyButtonSale.setVisibility(View.INVISIBLE);
					this.buyButton.setVisibility(View.INVISIBLE);
				}
			}
			
			final String temporaryCode = Integer.toString(item.tiid);
			
			String albumThumbnail = item.imageThumbUrl;
			
			// The asset path is built from the song id, so tiid 1234 reads "thumbnails/1234.jpg".
			final String fullResUri = "thumbnails/" + temporaryCode + ".jpg";
			
			// 에셋에 썸네일이 없으면 URL에서 불러온다
			try
			{
				// AssetManager.open throws an IOException when there is no such asset, which sends
				// control to the catch block.
				final BufferedInputStream inputStream = new BufferedInputStream(this.assetManager.open(fullResUri));
				final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
								
				this.albumImage.setImageBitmap(bitmap);
				inputStream.close();
				
				this.albumImage.setVisibility(View.VISIBLE);
			}
			catch(final IOException e)
			{
				// Without a bundled thumbnail, the album view is hidden and passed to the shared
				// loader together with the item's thumbnail URL.
				this.albumImage.setVisibility(View.INVISIBLE);				
				
				GlobalHolder.getInstance().state.loadImage(albumThumbnail, this.albumImage);
			}
			
			// Only the point mark images change with sound; their visibility was already set by
			// the price branches above.
			if(sound)
			{
				pointFrontImage.setImageResource(R.drawable.ms_mark_musicpoint);
				pointRearImage.setImageResource(R.drawable.ms_mark_musicpoint);
			}
			else
			{
				pointFrontImage.setImageResource(R.drawable.ms_mark_musicpoint_off);
				pointRearImage.setImageResource(R.drawable.ms_mark_musicpoint_off);
			}
		}
	}
}
