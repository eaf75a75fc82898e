/*
 * Runs a test screen that steps through a shared list of questions in one of four modes. onCreate
 * takes the mode, the position and the list from saved state, or from the intent and
 * AppHelper.tests. It then binds the views, and setMode sets the title, the visible controls and,
 * in mock mode, the elapsed clock before showQuestion fills the labels and the answer list
 * adapter. Button taps, Back and list taps all go through handleAction or onItemClick, which
 * change the selection and flag fields on the shared Question objects and move questionIndex or
 * flaggedIndex. Passing the last question either starts a pass over the flagged questions or
 * finishes this screen and opens the results screen.
 */
package com.bridemex.drivingtest;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.drivingtest.v.Answer;
import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.v.Permission;
import com.bridemex.drivingtest.v.Question;
import com.bridemex.drivingtest.timer.TickTimer;
import com.bridemex.drivingtest.ui.AnswerRowView;
import com.bridemex.drivingtest.ui.QuestionHeaderView;
import com.bridemex.motorcycleusafreemium.R;
import app.ads.InterstitialAds;

import java.util.ArrayList;

/**
 * Acts as the item-click listener for its own answer list, so onItemClick receives every row tap,
 * including the header row at position 0.
 */
public class TestActivity
	extends 			BaseActivity
	implements 			AdapterView.OnItemClickListener
{
	/**
	 * Set in onCreate to the newest instance; the adapter's header view, the image touch handler
	 * and the auto-advance preference lookup use it as their context.
	 */
	public static TestActivity 	instance;

	// Modes: 0 = review, 1 = mock test, 2 = practice test, 3 = flagged questions.
	public 	int 				mode;
	/**
	 * Position in questions of the question on screen; showQuestion sets it, including when it is
	 * called from selectFlaggedQuestion.
	 */
	public 	int					questionIndex;
	/**
	 * Its only effect here is the header style the adapter binds for multiple-answer questions.
	 */
	public 	boolean				reviewFromSearch;
	public 	ArrayList<Question>	questions;		// List of the questions.
	
	private	Question			currentQuestion;
	/**
	 * Ordinal among the flagged questions, not a list position; Prev, Next and the mode 3 title
	 * use it.
	 */
	private int					flaggedIndex;
	/**
	 * Computed when Next passes the last question, or restored from saved state; mode 3 compares
	 * flaggedIndex against it to know when the flagged pass ends.
	 */
	private int					flaggedCount;
	/**
	 * Reset from questions.size() each time setMode runs.
	 */
	private	int					questionCount;
	/**
	 * One header row plus one row per answer; the adapter reports it as its item count.
	 */
	private	int					rowCount;
	
	AnswerAdapter 				adapter;
	ListView 					listView;

	Button 						prevButton;
	Button 						nextButton;
	CompoundButton 				flagButton;
	TextView 					markText;
	TextView 					questionText;
	ImageButton 				explainButton;
	ImageButton 				infoButton;
	ImageView 					questionImage;
	FrameLayout 				topBannerContainer;
	FrameLayout 				bottomBannerContainer;
	ImageButton 				videoButton;

	/**
	 * Null whenever the clock is not running; stopTimers cancels it and clears the field.
	 */
	TickTimer					timer			= null;
	/**
	 * Minutes and seconds count elapsed time upward, not time remaining.
	 */
	private int					seconds;
	private int					minutes;
	private	long				elapsedMillis;
	/**
	 * A one-shot 10 ms countdown used for auto-advance: onFinish runs a little later on the main
	 * thread. Every navigation, video, zoom and menu path cancels it, so a pending advance cannot
	 * fire after the user has moved on.
	 */
	CountDownTimer				advanceTimer	= new CountDownTimer( 10L, 10L ) {
		@Override
		public void onTick( long arg0 )
		{
		}
		
		@Override
		public void onFinish( )
		{
			autoFinishIfComplete( );
		}
	};

	TextView					timeText;

	// ================================================
	//
	// Private
	//
	// ================================================

	private void openResults( )
	{
		// Stops the clock and any pending advance first, so no tick or advance lands on a
		// finishing screen; the mode is passed on to the results screen.
		stopTimers( );
		finish( );
		Intent intent = new Intent( this, TestResultActivity.class );
		intent.putExtra( "Mode", mode );
		startActivityForResult( intent, 0 );

	}
	
	/**
	 * Maps an ordinal among flagged questions to a list position. Example: with flags on positions
	 * 2, 5 and 9, index 1 shows position 5. An index outside 0 to flagged-1 shows nothing, but
	 * flaggedIndex still takes it.
	 */
	private void selectFlaggedQuestion( int index )
	{
		flaggedIndex = index;
		int nIndex	 = 0;
		for( int i = 0; i < questions.size( ); i++ ) {
			Question q = questions.get( i );
			if( q.flagged ) {
				if( nIndex == index ) {
					showQuestion( i );
					break;
				}
				nIndex++;
			}
		}		
	}
	
	private void confirmFinish( )
	{
		// Only the second button gets a listener, and it opens the results.
		AppHelper.showDialog( this, getString( R.string.attention ),	
			getString(  R.string.score_confirmation ),
			getString(  R.string.no ),
			getString(  R.string.yes ),
			null,
			new DialogInterface.OnClickListener( )
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					openResults( );
				}
			} );
	}
	
	private boolean canNavigate( )
	{
		return true;
	}
	
	private int countFlagged( )
	{
		int flagged = 0;
		for( int i = 0; i < questions.size( ); i++ ) {
			Question q = questions.get( i );
			if( q.flagged )
				flagged++;
		}
		return flagged;
		
	}
	
	private int countChecked( )
	{
		// Counts the selected answers of the current question; callers compare this with
		// correctCount to tell when a question is fully answered.
		int check = 0;
		for( int i = 0; i < currentQuestion.answers.size( ); i++ ) {
			Answer a = currentQuestion.answers.get( i );
			if( a.selected )
				check++;
		}
		return check;
	}

	private void restoreTime( )
	{
		// Reads the saved clock; the keys match those written in onSaveInstanceState.
		minutes 	  = getSavedExtras( ).getInt( "m_iMinutes", 0 );
		seconds 	  = getSavedExtras( ).getInt( "m_iSeconds", 0 );
		elapsedMillis = (minutes * 60L + seconds) * 1000L;				
		
		long onSave   = getSavedExtras( ).getLong( "savedTime" );
		// Adds the wall-clock time spent away. Example: saved at 2:30 and restored 45 s later
		// gives 150000 + 45000 = 195000 ms, which is 3 min 15 s. A missing savedTime reads as 0
		// and skips this step.
		if( onSave != 0 ) {
			long lapsed = System.currentTimeMillis( ) - onSave;
			elapsedMillis += lapsed;
			minutes = (int)((elapsedMillis / 1000) / 60);
			seconds = (int)((elapsedMillis / 1000) - (minutes * 60));
		}			 
	}
	
	/**
	 * Action codes: 0 Back, 1 Prev, 2 Next, 3 flag, 4 explanation, 6 statistics, 7 video. Each
	 * action plays the click sound first.
	 */
	private void handleAction( int action )
	{
		SoundPlayer.playSound( R.raw.click, this );
		switch( action ) {
			case 0:
				// Review mode leaves at once; the other modes ask for confirmation before
				// finishing.
				if( mode == 0 ) {
					finish( );
				} else {
					AppHelper.showDialog( this, getString( R.string.exit ), 
							   getString(  R.string.exit_confirm ),
							   getString(  R.string.no ),
							   getString(  R.string.yes ),
							   null,
							   new DialogInterface.OnClickListener( )
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							finish( );
						}
					} );
					
				}
				break;
			case 1:	// Prev
			{
				// In the flagged pass, Prev steps back through flagged ordinals rather than list
				// positions. updateNavButtons disables Prev at index 0, so -1 is not reached from
				// the button.
				int index = (mode == 3)
						  ? flaggedIndex - 1
						  : questionIndex - 1;
				
				if( mode == 3 ) {
					selectFlaggedQuestion( index );
				} else {
					showQuestion( index );
				}
			}
				break;
			case 2: // Next
				switch( mode ) {
					case 0:
						showQuestion( questionIndex + 1 );
						break;
					case 1:
					case 2:
						{
							// Shows an interstitial when leaving every interval-th question, never
							// the first. Example: with an interval of 5 it shows on Next from
							// positions 5, 10 and so on.
							if( questionIndex != 0 && questionIndex < questionCount ) {
								if( questionIndex  % RemoteConfig.getAdTestInterval( ) == 0 ) {
									InterstitialAds.show( getString( R.string.admob_interstitial_id ) );
								}
							}
							
							if( !canNavigate( )  )
								return;
							
							// On the last question, any flagged questions switch to mode 3, whose
							// setMode jumps to the first flagged one; otherwise the results open.
							if( questionIndex < questionCount - 1 ) {
								showQuestion( questionIndex + 1 );
							} else {
								flaggedCount = countFlagged( );
								if( flaggedCount > 0 ) {
									setMode( 3 );
									AppHelper.showDialog( this, 
											getString( R.string.flagged_questions_title ),
											getString( R.string.flagged_questions_text    ),
											getString( R.string.ok ));
								} else {
									openResults( );
								}
							}
						}
						break;
					case 3:
						if( !canNavigate( ) )
							return;
						
						// Example: with flaggedCount 3, Next at flaggedIndex 2 opens the results.
						if( flaggedIndex >= flaggedCount - 1 ) {
							openResults( );
						} else {
							selectFlaggedQuestion( flaggedIndex + 1 );
						}
						break;
				}
				break;
				
			case 3:	// Flag Question
				// Toggles the flag on the shared Question object, so countFlagged sees it;
				// updateNavButtons then syncs the flag control.
				currentQuestion.flagged = !currentQuestion.flagged;
				updateNavButtons( );
				break;
			
			case 4: // Show explanation
				{
					String text = currentQuestion.explanation;
					AppHelper.showDialog( this, 
						 getString( R.string.explanation ),
						 text, "OK");
				}
				break;
			case 6:
				// Truncated success percentage. Example: 3 successes in 4 attempts gives 75. Zero
				// attempts leaves 0 and skips the division.
				int  rate    = 0;
				if( currentQuestion.attempts != 0 )
					rate = (int)((float)currentQuestion.successes / (float)currentQuestion.attempts * 100.0f);
				
				String text = getString( R.string.question_answered_fmt, currentQuestion.attempts ) + "\n" +
						getString( R.string.successes_fmt, currentQuestion.successes ) + "\n" + 
						getString( R.string.fails_stats_fmt, currentQuestion.attempts - currentQuestion.successes ) + "\n" + 
						getString( R.string.percent_rate_fmt, rate );
				
				AppHelper.showDialog( this, 
					 getString( R.string.statistics ),
					 text, "OK");
				break;
				
			case 7:	//Video
				// Cancels any pending advance so the screen does not move on while the video
				// plays.
				advanceTimer.cancel( );
				Intent intent = new Intent( this, VideoPlayerActivity.class );
				intent.putExtra( "VideoName", currentQuestion.video );
				overridePendingTransition( R.anim.push_left_in, R.anim.push_up_out );
				startActivity( intent );
				break;
		}		
	}
	
	/**
	 * Zeroes the shown clock. The dialog goes on whichever BaseActivity is current, which may be a
	 * screen other than this one, and is skipped if that screen is destroyed.
	 */
	private void onTimeUp( )
	{
		seconds	= 0;
		minutes = 0;
		updateTimeText( );
		
		BaseActivity activity = BaseActivity.getCurrent( );
		if( activity.isDestroyed( ) )
			return;

		try
		{
			SoundPlayer.playSound( R.raw.tic_tiempo, activity );
			
			AppHelper.showDialog( activity, 
				 getString( R.string.txt_time_up ),
				 getString( R.string.msg_overtime )	,
				 getString( R.string.ok ) );
		}
		catch( Exception e )
		{
			e.printStackTrace( );
		}
	}
	
	/**
	 * Prev is off at index 0 of whichever index the mode uses. On the last list position, Next
	 * reads as finish in mock and practice modes and is disabled in review mode.
	 */
	private void updateNavButtons( )
	{
		String txtNextButton = getString( R.string.next_button );
		
		// Prev Button
		prevButton.setEnabled( true );
		int index  = mode == 3
				   ?  flaggedIndex
				   :  questionIndex;
		
		if( index == 0 ) {
			prevButton.setEnabled( false );
		}
		
		// Next button.
		nextButton.setEnabled( true );
		if( questionIndex == questionCount - 1 ) {
			if( mode == 1 || mode == 2 ) {
				txtNextButton = getString( R.string.finish_test );
			} else {
				if( mode == 0 ) {
					nextButton.setEnabled( false );
				}
			}
		}
		
		nextButton.setText( txtNextButton );
		flagButton.setChecked( currentQuestion.flagged );
	}
	
	private void showQuestion( int index )
	{
		// Cancels an advance started on the previous question, so it cannot advance from the new
		// one.
		advanceTimer.cancel( );
		questionIndex 	 = index;
		currentQuestion  = questions.get( index );
		rowCount		 = currentQuestion.answers.size( ) + 1;
		String sectionTitle = "";
		// Linear search for the question's category name; the title part stays empty if no entry
		// matches.
		for( Permission section : AppHelper.permissions ) {
			if( section.categoryId == currentQuestion.category ) {
				sectionTitle = section.name;
				break;
			}
		}

		// Numero de respuestas correctas
		int numCorrectAnswers = currentQuestion.correctCount;
		Resources res = getResources( );
		// The numbers array is indexed by correctCount, so it needs an entry for every count
		// a question can have.
		String questionMark = res.getQuantityString(	R.plurals.mark_texts_fmt, 
												numCorrectAnswers, 
												res.getStringArray( R.array.numbers )[numCorrectAnswers] );
		
		markText.setText( questionMark );
		// Set text
		String text = null;
		// Practice and review show position, total and section. The flagged pass shows its ordinal
		// among the flagged questions. Mock mode shows only position and total.
		switch( mode ) {
			case 2:
			case 0: 
				text = getString( R.string.question_cat_format, questionIndex + 1, questionCount, sectionTitle );
				break;
			
			case 3:
				text = getString( R.string.question_format, flaggedIndex + 1, flaggedCount );
				break;
			
			default:
				text = getString( R.string.question_format, questionIndex + 1, questionCount );
				break;
			}
		questionText.setText( text );
		
		// The adapter keeps its own copy of the mode, which drives how the rows are coloured.
		adapter.setQuestion( currentQuestion, rowCount, mode );
		listView.setSelection( 0 );
		listView.setChoiceMode( currentQuestion.multipleAnswers
                   			  ? ListView.CHOICE_MODE_NONE
                   			  : ListView.CHOICE_MODE_MULTIPLE);
		
		updateNavButtons( );
		
		// The explanation button is enabled only when the question has explanation text.
		explainButton.setEnabled( currentQuestion.explanation != null );
		// The image whose touch opens the zoom; hidden when the question has none.
		questionImage.setImageBitmap( currentQuestion.image != null ? ContentRepository.loadImage( currentQuestion.image ) : null );
		questionImage.setVisibility( currentQuestion.image != null ? View.VISIBLE : View.GONE );
		// The video button shows only for a question that has a video.
		videoButton.setVisibility( currentQuestion.video != null ? View.VISIBLE : View.GONE );
	}
	
	private void updateTimeText( )
	{
		timeText.setText( getString( R.string.time_fmt, minutes, seconds ) );
	}
	
	/**
	 * Runs when advanceTimer finishes. It acts like Next only if the selection count still equals
	 * correctCount, so deselecting within those 10 ms cancels the advance.
	 */
	void autoFinishIfComplete( )
	{
		if( countChecked( ) == currentQuestion.correctCount ) {
			handleAction( 2 );
		}
	}
	
	// ================================================
	//
	// View binding
	//
	// ================================================
	
	public void bindViews( )
	{
		timeText			=  (TextView) 	 	findViewById( R.id.TestTime );
		markText  			=  (TextView) 	 	findViewById( R.id.lblSection );
		questionText		=  (TextView)  		findViewById( R.id.lblMark );
		questionImage		=  (ImageView) 	 	findViewById( R.id.imageQuestion );
		videoButton			= (ImageButton) 	findViewById( R.id.bt_play_video );

		LinearLayout imgLayout = (LinearLayout) findViewById( R.id.layoutImage );
		
		topBannerContainer = (FrameLayout) findViewById( R.id.topBannerContainer );
		bottomBannerContainer = (FrameLayout) findViewById( R.id.bottomBannerContainer );

		videoButton.setOnClickListener( new View.OnClickListener( ) {
			@Override
			public void onClick( View v )
			{
				handleAction( 7 );
			}				
		} );

		infoButton				= (ImageButton)			findViewById( R.id.bt_info );
		infoButton.setOnClickListener( new View.OnClickListener( ) {
			@Override
			public void onClick( View v )
			{
				handleAction( 6 );
			}				
		} );
		
		explainButton			= (ImageButton)			findViewById( R.id.bt_explain );
		explainButton.setOnClickListener( new View.OnClickListener( ) {
			@Override
			public void onClick( View v )
			{
				handleAction( 4 );
			}				
		} );
		
		prevButton    	 = (Button)				findViewById( R.id.PrevQuestion );
		prevButton.setOnClickListener( new View.OnClickListener( ) {
		@Override
		public void onClick( View v )
		{
			handleAction( 1 );
		}				
		} );
		
		nextButton    	 = (Button)				findViewById( R.id.NextQuestion );
		nextButton.setOnClickListener( new View.OnClickListener( ) {
		@Override
		public void onClick( View v )
		{
			handleAction( 2 );
		}				
		} );
		
		flagButton    	 = (CompoundButton)		findViewById( R.id.bt_flag );
		flagButton.setOnClickListener( new View.OnClickListener( ) {
		@Override
		public void onClick( View v )
		{
			handleAction( 3 );
		}				
		} );
		
		// Returns true for every event, so the image takes all touches. Only ACTION_DOWN on a
		// question with an image opens the zoom screen, using a shared-element transition named
		// "image" on API 21 and above.
		questionImage.setOnTouchListener( new View.OnTouchListener( ) {
			@Override
			public boolean onTouch( View view, MotionEvent event )
			{
				if( event.getAction( ) == MotionEvent.ACTION_DOWN ) {
					if( currentQuestion.image != null ) {
						advanceTimer.cancel( );
						SoundPlayer.playSound(R.raw.click, instance );
						Intent intent = new Intent( instance, ImageZoomActivity.class );
						intent.putExtra( "Image_Zoom", currentQuestion.image );
						
						// Transition smooth Android 5.0
						if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							ActivityOptions options = ActivityOptions 
									.makeSceneTransitionAnimation(TestActivity.this, questionImage, "image");
							startActivity( intent, options.toBundle( ) );
						}
						else {
							startActivity( intent );
						}
					}
				}
				
				return true;
			}				
		} );
		
		// The activity itself handles row taps; the adapter is created once and rebound per
		// question.
		listView				= (ListView)   			findViewById( R.id.listQuestions );
		listView.setOnItemClickListener( this );
		adapter					= new AnswerAdapter( );
		listView.setAdapter( adapter );
	}

	// ================================================
	//
	// Public
	//
	// ================================================
	
	void setMode( int newMode )
	{
		 mode 				 = newMode;
		 questionCount      = questions.size( );
		 
		 switch( mode ) {
		 	// Falls through on purpose into case 0 to share hiding the explanation button, the flag
		 	// control and the clock. The mode == 0 check keeps the practice title from being overwritten.
		 	case 2:
		 			setTitle( getString( R.string.test_practice_title ) );
		 	
		 	case 0:
		 		if( mode == 0 ) {
		 			setTitle( getString( R.string.test_review_title ) );
		 			listView.setSelector( android.R.color.transparent );
		 		}
		 	
		 		flagButton.setVisibility( View.GONE );
		 		explainButton.setVisibility( View.GONE );
		 		timeText.setVisibility( View.GONE );
		 		break;
		 
		 	case 1:
		 		setTitle( getString( R.string.test_mock_title ) );
		 		// Restores the elapsed clock before showing it, so a recreated screen continues
		 		// from where it left off.
		 		AppHelper.prepareMockTest( );
		 		explainButton.setVisibility( View.GONE );
		 		findViewById( R.id.TestTime ).setVisibility( View.VISIBLE );
		 		restoreTime( );
		 		updateTimeText( );
		 		
				// On first launch the clock starts only when OK is pressed; setCancelable(false)
				// stops Back or an outside tap from closing the dialog without starting it.
				if( isFirstLaunch( ) ) {
					AlertDialog dialog = AppHelper.createDialog( 
						   this,
						   getString( R.string.header_instructions ),
						   getString( R.string.instructions),
						   getString( R.string.ok ),
						   new DialogInterface.OnClickListener( ) {
								@Override
								public void onClick( DialogInterface dialog, int which )
								{
									startTimer( );
								}
							} ); 
					dialog.setCancelable( false );
					dialog.show( );
				} else {
					startTimer( );
				}
		 		
		 		break;
		 	// The explanation button shows again, and display jumps to the first flagged question.
		 	case 3:
		 		setTitle( getString( R.string.test_flaged_title ) );
		 		explainButton.setVisibility( View.VISIBLE );
		 		selectFlaggedQuestion( 0 );
		 }
	}

	/**
	 * Can be called more than once: the null check skips a clock that is already stopped.
	 */
	void stopTimers( )
	{
		if( timer != null ) {
			timer.cancel( );
			timer = null;
		}
		
		advanceTimer.cancel( );
	}

	/**
	 * Each tick adds one second, carrying into minutes. Example: 0:59 plus one tick makes seconds
	 * 60, which becomes 0 with minutes 1.
	 */
	void startTimer( )
	{
		timer = new TickTimer( 0, 1000 ) {
			
			@Override
			public void onTick( long current )
			{
				seconds += 1;
				if( seconds < 0 || seconds > 59 ) {
					seconds = seconds - 60;
					minutes += 1;
					if( minutes < 0 ) {
						minutes = 0;
						seconds = 0;
					}
				}
				
				updateTimeText( );
			}
			
			@Override
			public void onFinish( )
			{
				onTimeUp( );
			}
		};
		timer.start( );	
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.test );
		// Set before bindViews because the adapter's constructor builds its header view with this
		// context.
		instance = this;
		
		// Saved state takes priority over the intent. The restored list is written back to
		// AppHelper.tests so the shared list matches this screen.
		if( savedInstanceState != null ) {
			mode  			= savedInstanceState.getInt( "Mode" );
			questionIndex 	= savedInstanceState.getInt( "Question" );
			reviewFromSearch= savedInstanceState.getBoolean( "ReviewFromSearch" );
			questions 		= savedInstanceState.getParcelableArrayList( "List_Questions" );
			flaggedCount	= savedInstanceState.getInt( "FlaggedCount" );
			AppHelper.tests		    = questions;
		} else {
			mode 			= getIntent( ).getExtras( ).getInt( "Mode" );
			questionIndex 	= getIntent( ).getExtras( ).getInt( "Question" );
			reviewFromSearch = getIntent( ).getExtras( ).getBoolean( "ReviewFromSearch" );
			questions       = AppHelper.tests;
		}
		
		// Views are bound before setMode, and setMode runs before showQuestion because it sets
		// questionCount, which the title and buttons use.
		bindViews( );
		setMode( mode );
		// setMode( 3 ) starts the flagged pass over, so the saved place in it is taken up again.
		if( savedInstanceState != null && mode == 3 )
			selectFlaggedQuestion( savedInstanceState.getInt( "FlaggedIndex" ) );
		
		updateTimeText( );
		// In mode 3, selectFlaggedQuestion has already set questionIndex, so this shows the same
		// question again.
		showQuestion( questionIndex );
		InterstitialAds.load(getString( R.string.admob_interstitial_id ) );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// The options menu exists only in mock and practice modes.
		if( mode != 1 && mode != 2 )
			return false;
		
		getMenuInflater( ).inflate( R.menu.menu_test, menu );
		return true;
	}

	@Override
	protected void onDestroy( )
	{
		super.onDestroy( );
		stopTimers( );
	}

	@Override
	public void onItemClick( AdapterView<?> parentView, View view, int position, long id )
	{
		// Position 0 is the header row; review mode allows no selection.
		if( position > 0 && mode != 0 ) {
			int answerIndex = position - 1;
		    if( position > 0 ) {
				Answer answer = currentQuestion.answers.get( answerIndex );
				
				// Uncheck if already checked
				if( answer.selected ) {
					answer.selected = false;
				} else {
					// Check
					answer.selected = true;
					// Keeps at most correctCount answers checked by clearing the
					// lowest-indexed other checked answer. Example: with one correct answer and A
					// checked, tapping C clears A and leaves only C checked.
					if( countChecked( ) > currentQuestion.correctCount  ) {
						for( int i = 0; i < currentQuestion.answers.size( ); i++ ) {
							Answer answer2  = currentQuestion.answers.get( i );							
							if( i != answerIndex && answer2.selected ) {
								answer2.selected = false;
								break;
							}
						}
					}
					
					// Auto-advance needs an exact count of selected answers, the preference on, a
					// question other than the last one, and a mode other than the flagged pass;
					// restarting the timer replaces any advance already pending.
					if( countChecked( ) == currentQuestion.correctCount ) 
						if( AppPreferences.getInstance( instance ).isAutoAdvance( ) )
							if( questionIndex < questionCount -1 )
								if( mode != 3 ) {
									advanceTimer.cancel( );
									advanceTimer.start( );
								}
					}
				
				// Redraws the rows so the selection highlight follows the changed answers.
				adapter.notifyDataSetChanged( );
			}
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Back goes through action 0, so leaving a non-review test asks for confirmation.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			handleAction( 0 );
			return true;
		}
		
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
    	int id = item.getItemId( ); 
        if( id == R.id.mnu_opc_score ) {
        	// Cancels any pending advance before the confirmation dialog; the method returns true
        	// for every item.
        	advanceTimer.cancel( );
        	SoundPlayer.playSound( R.raw.click, this );
        	confirmFinish( );
        } 
        
        return true;
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{		
		outState.putInt( "Mode", mode );
		outState.putInt( "Question", questionIndex );
		outState.putBoolean( "ReviewFromSearch", reviewFromSearch );
		outState.putParcelableArrayList( "List_Questions", questions );
		outState.putInt( "FlaggedCount", flaggedCount );
		outState.putInt( "FlaggedIndex", flaggedIndex );
		outState.putInt( "m_iMinutes", minutes );
		outState.putInt( "m_iSeconds", seconds );
		// Stamps the wall clock under the key restoreTime reads, so time spent away is added back.
		outState.putLong( "savedTime", System.currentTimeMillis( ) );
		
		super.onSaveInstanceState( outState );
	}


	
	// List adapter
	private class AnswerAdapter
		extends 	BaseAdapter
	{
		private 	LayoutInflater 			inflater 	= 
				(LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		private 	Question				question;	// Current question
		private 	QuestionHeaderView 		headerView;
		private		int						count;
		private		int 					mode;
		
		public AnswerAdapter( )
		{
			headerView	 = new QuestionHeaderView( instance );
		}
		
		public void setQuestion( Question question, int count, int mode )
		{
			this.question = question;
			this.count    = count;
			this.mode     = mode;
			if( currentQuestion.multipleAnswers )
				headerView.bind( currentQuestion, reviewFromSearch ? 2 : mode == 0 ? 1 : 0 );
			notifyDataSetChanged( );
		}

		@Override
		public int getCount( )
		{
			return count;
		}

		@Override
		public String getItem( int position )
		{
			return null;
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		@Override
		public int getItemViewType( int position )
		{
			// Three view types (header, multiple-answer row, single-answer row), so recycled views
			// are only handed back for the same kind of row.
			if( position == 0 )
				return 0;
			
			return question.multipleAnswers
			? 1
			: 2;
		}

		@Override
		public int getViewTypeCount( )
		{
			return 3;
		}

		@Override
		public View getView( int position, View view, ViewGroup parent )
		{
			 // The header and single-answer rows are built here; for multiple-answer questions
			 // every answer row returns the one shared headerView.
			 if( position == 0 || !question.multipleAnswers ) {

				if( position == 0 ) {
					if( view == null ) {
						view = new AnswerRowView( getApplicationContext( ) );	
					}
					((AnswerRowView)view).bind( question, 1 );	
				} else {
					if( view == null )
						view = inflater.inflate( R.layout.row_answer, parent, false );
	
					LinearLayout background = (LinearLayout) view.findViewById( R.id.backCell );
					TextView 	  textView  = (TextView) 	 view.findViewById( R.id.LST_TITLE_QUESTION	 );
					ImageView 	  icon	    = (ImageView)  	 view.findViewById( R.id.LST_ICON_CORRECT );
					ImageView 	  imageView = (ImageView)  	 view.findViewById( R.id.ImageCenter		 );
					ImageView 	  letterView = (ImageView) 	 view.findViewById( R.id.letter		 		 );
			
					// Reset
					textView.setTypeface( Typeface.DEFAULT );
					
					// Get data
					Answer answer = question.answers.get( position - 1 );					
					
					letterView.setVisibility( View.VISIBLE );
					
					// Letter image
					final int[] letterIds = { R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d };
					// There are four letter drawables, so position - 1 has an entry only for the
					// first four answers.
					letterView.setBackgroundResource( letterIds[ position - 1 ] );
					
					// Select color
					int backId = answer.selected
								       &&	    mode != 0
								     ?  R.drawable.bluegradient
								     :  R.drawable.defaultgradient;
					background.setBackgroundResource(  backId );
					
					String title = answer.text;
					textView.setVisibility( View.VISIBLE );
					textView.setText( title  );
					imageView.setVisibility( View.GONE );
						
					// Review mode marks every correct answer, selected or not, and marks a
					// selected wrong answer as wrong.
					if( mode == 0 ) {
						if( answer.correct ) {
							icon.setVisibility( View.VISIBLE );
							icon.setImageResource( R.drawable.lst_correct );
							background.setBackgroundResource( R.drawable.greengradient );
						} else if( answer.selected ) {
							icon.setVisibility( View.VISIBLE );
							icon.setImageResource( R.drawable.lst_wrong );
							background.setBackgroundResource( R.drawable.redgradient );
						} else {
							icon.setVisibility( View.GONE  );
						}
					} else {
						icon.setVisibility( View.GONE  );
					}
				}
			} else {
				return headerView;
			}
			
			return view;
		}

		@Override
		public boolean isEnabled( int position )
		{
			// The header row cannot be tapped; answer rows can.
			return position == 0
				 ? false
				 : true;
		}

	}
}
