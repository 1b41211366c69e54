/**
 * The <pre>HealthNotifier</pre> class is a Singleton class
 * that is responsible for notifying listeners of changes
 * of the system health level.
 *
 */
public class HealthNotifier
extends NotifierTemplate<SystemHealthLevel>
implements NotifierTemplate.Adviser<SystemHealthLevel>
{
	// Singleton instance holder
		private static class InstanceHolder {
			/**
			 * Class initialisation creates the single instance on the first getInstance call.
			 */
			static final HealthNotifier INSTANCE = new HealthNotifier();
		}

		/**
		 * Factory method to obtain reference to the Singleton
		 * @return reference to the Singleton
		 */
		public static HealthNotifier getInstance() {
			return InstanceHolder.INSTANCE;
		}
}
