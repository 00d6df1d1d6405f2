/*
 * Builds an AdMob ad request that marks a fixed list of device identifiers as test devices, so ads
 * on those devices are served as test ads; each call builds a new request.
 */
package geo.reminder.other;

import com.google.android.gms.ads.AdRequest;

public class TestDevices {
	
	public static AdRequest getAdRequestWithTestHash(){
		return new AdRequest.Builder()
				.addTestDevice("3C4136B4F964BCD60186390164BAFD63")
				.addTestDevice("7B03D150D1B86CFCFC203364EACC7E9E")
				.addTestDevice("56C3BF514749FE1594EF8CFFC7ECCBE8")
				.addTestDevice("81D94105C45696EABB951F7EA88DF4CE")
				.addTestDevice("E37BCC04F680F1B55989335E8BB6061E")
				.addTestDevice("9F60D35D958C2A74E9B1127518925D5E")
				.addTestDevice("BFD8FE87D3289D86A67F33A91ACC0A41")
				.addTestDevice("97E7D711B2923F0869944328DF78185B")
				.addTestDevice("063C89120796DF57E9DCDF40214C5767")
				.build();
	}
}
