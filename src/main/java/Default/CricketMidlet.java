/*
 * Sets up a single game MIDlet that builds the game engine, decides from two descriptor properties
 * whether a "more games" upsell is shown, and attaches the engine to the service manager. Every
 * field other than the two flags and pausing is static, so other code reaches the engine, service
 * manager and upsell settings through the class or through getInstance. The lifecycle callbacks
 * then pause and resume the engine, and settings are saved on the first destroy call only.
 */
package Default;

import unnamed.DefaultGameEngine;
import unnamed.ServiceManager;
import unnamed.SettingsManager;
import unnamed.GameEngine;
import unnamed.BaseMidlet;

public class CricketMidlet extends BaseMidlet
{
	public static GameEngine gameEngine;

	public static boolean showGetMoreGames;

	public static String moreGameURL;
	/**
	 * Assigned in the constructor, so getInstance returns null until the MIDlet has been
	 * constructed.
	 */
	public static CricketMidlet instance = null;
	public static String upsellEnabled="";

	boolean firstDestroyCall=true;
	public  boolean pausing=false;

 	public static ServiceManager serviceManager;

	boolean firstStart=true;

	public static CricketMidlet getInstance()
	{
		return instance;
	}


	/**
	 * Default MIDlet Constructor
	 */
	public CricketMidlet()
	{
		super();
		instance = this;

		gameEngine = new DefaultGameEngine(this);

		upsellEnabled = getAppProperty("Glu-Upsell-Enabled");
		if(upsellEnabled == null || upsellEnabled.equals(""))
		{
			showGetMoreGames = false;
			// Replacing a missing or empty value with "Invalid" keeps the equals calls below from
			// failing on null and makes the upsell check fail.
			upsellEnabled="Invalid";

		}

		moreGameURL = getAppProperty("Glu-Upsell-URL");

		// The upsell shows only with a non-empty URL and a flag of exactly "true" or "TRUE"; for
		// example "True" leaves showGetMoreGames false.
		if(moreGameURL != null && !moreGameURL.equals("") && (upsellEnabled.equals("true")|| upsellEnabled.equals("TRUE")))
		{
			showGetMoreGames = true;
		}
		else
		{
			showGetMoreGames = false;
		}

		System.out.println("moreGameURL :  "+ moreGameURL + "  showGetMoreGames  : "+ showGetMoreGames +"  Build.PLATFORM_REQUEST_SUPPORTED : true");
 	   	serviceManager =  ServiceManager.getInstance(this);

 	   	serviceManager.attachEngine( gameEngine);
    }


	@Override
	public void startApp()
	{
		// The first start is skipped; only later starts resume the engine
		if(firstStart)
		{
			firstStart=false;
			return;
		}
		if (gameEngine != null)
		{
			gameEngine.resumeEngine();
			gameEngine.handleLifecycleEvent(2);
		}
	}

	/**
	 * Callback when the application is paused
	 */
	@Override
	public void pauseApp()
	{
		System.out.println("in the pause app");

		if (gameEngine!=null)
		{
			System.out.println("in the pause app222");
			// While pausing is set the engine is not paused again; the call only sleeps for 500
			// ms.
			if(!pausing)
			{
				System.out.println("in the pause app111");
				gameEngine.pauseEngine();
				gameEngine.handleLifecycleEvent(1);
			}
			else
			{
				try
				{
					Thread.sleep(500);
				}
				catch(Exception e)
				{

				}
			}
		}
	}

	/**
	 * Callback when the application is being destroyed
	 */
	@Override
	public void destroyApp(boolean bUnconditional)
	{
		System.out.println("bComingInDestroyFirstTime : "+ firstDestroyCall);
		// Later destroy calls only log, so settings are saved at most once; any exception from
		// saveSettings is caught and logged.
		if(firstDestroyCall)
		{
			firstDestroyCall=false;

			System.out.println("in the save seeting start");
			try
			{
				if (SettingsManager.current != null)
				{
					SettingsManager.current.saveSettings();
				}
			}
			catch(Exception e)
			{
				System.out.println("Exeption in the save settings");
			}
		}
	}

}
