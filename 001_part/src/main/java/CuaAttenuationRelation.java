/*
 * Computes a CH2007 attenuation estimate. CH2007 takes seven coefficients from get_coeffs_CH2007
 * for a measure, component, zone and PS code and evaluates the log10 formula in its block comment
 * at the given magnitude and distance. It returns the mean times 1.1, the mean plus and minus one
 * sigma, and the sigma used. The coefficient lookup is a chain of exact, case-sensitive string
 * matches, so callers must pass exactly "PGA", "PGV" or "FD"; "H" or "Z"; "P" or "S"; and "R" or
 * "S". Both methods are static and keep no state.
 */
import java.util.Vector;

public class CuaAttenuationRelation
{
	/* 地震动衰减关系（CH2007系数），预测峰值地面运动PGA、PGV或FD。

	   log10Y = C0*M - C1*(r+c) - C4*log10(r+c) + C5
	   其中 c = C2*exp(C3*(M-5))*(atan(M-5)+1.4)，r = sqrt(R^2+9)，R为与断层的最短距离(km)，
	   C6为默认标准偏差sigma。
	   系数按测量量(PGA/PGV/FD)、分量(H/Z)、地区(P/S)和PS(R/S)分组。
   	 */

	static public Vector<Double> CH2007(double magn,double dist,double sigma_force,String measure, String comp,String zone,String PS)
	{
		/*--------------------------------------------------------
				** dist:	Closest distance to fault (km)
				** r = sqrt(dist^2+9)
				**-----------------------------------------------------------------*/
		double r_dist=Math.sqrt(Math.pow(dist,2)+9);
		Double Y=0d;	// 返回的峰值地面运动值
		Double T=0d;	// 暂未使用
		Double D=0d;	// 暂未使用
		Double Vs30=0d;	// 场点的Vs30，暂空
		Double Tp=0d;	//反应谱周期(sec), 暂空
		Double H=0d;	// 暂未使用
		Double ys=0d;
		double y,ln_y,y1,y2;
		double sigma;
		// Index order in the vector is C0 through C6, matching the reads below.
		Vector<Double> coeffs=get_coeffs_CH2007(measure,comp,zone,PS);
		double C0 = coeffs.elementAt(0);
		double C1 = coeffs.elementAt(1);
		double C2 = coeffs.elementAt(2);
		double C3 = coeffs.elementAt(3);
		double C4 = coeffs.elementAt(4);
		double C5 = coeffs.elementAt(5);
		double C6 = coeffs.elementAt(6);
		
		// Only exactly zero selects the table default. Any other value, including a negative one,
		// is used as-is; a negative sigma makes y1 smaller than y2.
		if(sigma_force!=0) sigma=sigma_force;
		else sigma=C6; // 为0时用默认sigma值
	
		// The magnitude term c appears twice, inside the linear and the log distance terms, so
		// both copies must change together. Example PGA/H/P/R, M=5, dist=4: r=5 and
		// atan(0)+1.4=1.4, so c=1.6*1*1.4=2.24 and r+c=7.24.
		// ln_y=3.6-0.0239-1.2*0.8597-1.06≈1.485, y≈30.5 and Y≈33.6.
		ln_y=C0*magn-C1*(r_dist+ C2*Math.exp(C3*(magn-5))*(Math.atan(magn-5)+1.4))
			 -C4*Math.log10(r_dist+C2*Math.exp(C3*(magn-5))*(Math.atan(magn-5)+1.4))
			 +C5
			 ;	// ln_y 即 log10Y(M)
		
		// Adding sigma in log10 space means y1 and y2 are y multiplied and divided by 10^sigma.
		// With sigma 0.31 the factor is about 2.04, giving about 62.3 and 14.9 in the example
		// above.
		y1=ln_y+sigma;		// 均值加减sigma（log10形式）
		y2=ln_y-sigma;
		y=ln_y;
	
		y= Math.pow(10,y);	// 从log10形式还原
		y1 = Math.pow(10,y1);
		y2 = Math.pow(10,y2);
		// Only the mean gets the 1.1 factor, so Y is not centred between y1 and y2.
		Y = y*1.100; // 均值放大1.1倍
		// Callers read by position: 0 scaled mean, 1 upper bound, 2 lower bound, 3 sigma.
		Vector<Double> results=new Vector<Double>();
		results.addElement(Y);
		results.addElement(y1);
		results.addElement(y2);
		results.addElement(sigma);
		return results;
	}
	
	// get the CH2007 model coefficients
	private static Vector<Double> get_coeffs_CH2007(String measure, String comp,String zone,String PS)
	{
		// Every coefficient starts at zero. A combination matched by no branch keeps them all
		// zero, so CH2007 then returns 1.1, 10^sigma, 10^-sigma and a sigma of 0 unless one is
		// forced.
		Double C0 = 0d;
		Double C1 = 0d;
		Double C2 = 0d;
		Double C3 = 0d;
		Double C4 = 0d;
		Double C5 = 0d;
		Double C6 = 0d;
		Double C7 = 0d;	// 暂时空闲
		Double C8 = 0d;
		Double C8a= 0d;
		Double C8b= 0d;
		Double C8c= 0d;
		Double C9 = 0d;
		Double C10 = 0d;	// 暂时空闲
		Double C11 = 0d;
		Vector<Double> results=new Vector<Double>();

		double a,b,h,c,d,e,f,g,i;	/* 调用后参数传递暂存 */
		a=b=h=c=d=e=f=g=C0;

		/****************H,P (PGA)****************/
		if (measure.compareTo("PGA") == 0 && comp.compareTo("H") == 0 && zone.compareTo("P") == 0 && PS.compareTo("R") == 0) {
			C0 = 0.72;
			C1 = 0.0033;
			C2 = 1.6;
			C3 = 1.05;
			C4 = 1.2;
			C5 = -1.06;
			C6 = 0.31;
		}else if (measure.compareTo("PGA") == 0 && comp.compareTo("H") == 0 && zone.compareTo("P") == 0 && PS.compareTo("S") == 0) {
			C0 = 0.74;
			C1 = 0.0033;
			C2 = 2.41;
			C3 = 0.95;
			C4 = 1.26;
			C5 = -1.05;
			C6 = 0.29;
		}
		/****************H,P (PGV)****************/
		else if(measure.compareTo("PGV") == 0 && comp.compareTo("H") == 0 && zone.compareTo("P") == 0 && PS.compareTo("R") == 0) {
			C0 = 0.80;
			C1 = 0.00084;
			C2 = 0.76;
			C3 = 1.03;
			C4 = 1.24;
			C5 = -3.103;
			C6 = 0.27;
		}else if(measure.compareTo("PGV") == 0 && comp.compareTo("H") == 0 && zone.compareTo("P") == 0 && PS.compareTo("S") == 0) {
			C0 = 0.84;
			C1 = 0.00054;
			C2 = 1.21;
			C3 = 0.97;
			C4 = 1.28;
			C5 = -3.13;
			C6 = 0.26;
		}
		/****************H,P (FD)****************/
		else if(measure.compareTo("FD") == 0 && comp.compareTo("H") == 0 && zone.compareTo("P") == 0 && PS.compareTo("R") == 0) {
			C0 = 0.95;
			C1 = 0.00000017;
			C2 = 2.16;
			C3 = 1.08;
			C4 = 1.27;
			C5 = -4.96;
			C6 = 0.28;
		}else if(measure.compareTo("FD") == 0 && comp.compareTo("H") == 0 && zone.compareTo("P") == 0 && PS.compareTo("S") == 0) {
			C0 = 0.94;
			C1 = 0.000000517;
			C2 = 2.26;
			C3 = 1.02;
			C4 = 1.16;
			C5 = -5.01;
			C6 = 0.30;
		}
		/****************H,S (PGA)****************/
		else if(measure.compareTo("PGA") == 0 && comp.compareTo("H") == 0 && zone.compareTo("S") == 0 && PS.compareTo("R") == 0) {
			C0 = 0.733;
			C1 = 0.0007216;
			C2 = 1.16;
			C3 = 0.96;
			C4 = 1.48;
			C5 = -0.4202;
			C6 = 0.3069;
		}else if(measure.compareTo("PGA") == 0 && comp.compareTo("H") == 0 && zone.compareTo("S") == 0 && PS.compareTo("S") == 0) {
			C0 = 0.709;
			C1 = 0.0023878;
			C2 = 1.722;
			C3 = 0.956;
			C4 = 1.4386;
			C5 = -0.024525;
			C6 = 0.3261;
		}
		/****************H,S (PGV)****************/
		else if(measure.compareTo("PGV") == 0 && comp.compareTo("H") == 0 && zone.compareTo("S") == 0 && PS.compareTo("R") == 0) {
			C0 = 0.861988;
			C1 = 0.0005578;
			C2 = 0.8386;
			C3 = 0.98;
			C4 = 1.3676;
			C5 = -2.58053;
			C6 = 0.2773;
		}else if(measure.compareTo("PGV") == 0 && comp.compareTo("H") == 0 && zone.compareTo("S") == 0 && PS.compareTo("S") == 0) {
			C0 = 0.88649;
			C1 = 0.00084;
			C2 = 1.39;
			C3 = 0.95;
			C4 = 1.4729;
			C5 = -2.2498;
			C6 = 0.3193;
		}
		/****************H,S (FD)****************/
		else if(measure.compareTo("FD") == 0 && comp.compareTo("H") == 0 && zone.compareTo("S") == 0 && PS.compareTo("R") == 0) {
			C0 = 1.03;
			C1 = 0.000000101;
			C2 = 1.09;
			C3 = 1.13;
			C4 = 1.43;
			C5 = -4.34;
			C6 = 0.27;
		}else if(measure.compareTo("FD") == 0 && comp.compareTo("H") == 0 && zone.compareTo("S") == 0 && PS.compareTo("S") == 0) {
			C0 = 1.08;
			C1 = 0.0000012;
			C2 = 1.95;
			C3 = 1.09;
			C4 = 1.56;
			C5 = -4.1;
			C6 = 0.32;
		}
		/****************Z,P (PGA)****************/
		else if(measure.compareTo("PGA") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("P") == 0 && PS.compareTo("R") == 0) {
			C0 = 0.74;
			C1 = 0.00401;
			C2 = 1.75;
			C3 = 1.09;
			C4 = 1.2;
			C5 = -0.96;
			C6 = 0.29;
		}else if(measure.compareTo("PGA") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("P") == 0 && PS.compareTo("S") == 0) {
			C0 = 0.74;
			C1 = 0.000000517;
			C2 = 2.03;
			C3 = 0.97;
			C4 = 1.2;
			C5 = -0.77;
			C6 = 0.31;
		}
		/****************Z,P (PGV)****************/
		else if(measure.compareTo("PGV") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("P") == 0 && PS.compareTo("R") == 0) {
			C0 = 0.82;
			C1 = 0.000854;
			C2 = 1.14;
			C3 = 1.11;
			C4 = 1.36;
			C5 = -2.90057;
			C6 = 0.26;
		}else if(measure.compareTo("PGV") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("P") == 0 && PS.compareTo("S") == 0) {
			C0 = 0.81;
			C1 = 0.00000265;
			C2 = 1.4;
			C3 = 1.0;
			C4 = 1.48;
			C5 = -2.55;
			C6 = 0.3;
		}
		/****************Z,P (FD)****************/
		else if(measure.compareTo("FD") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("P") == 0 && PS.compareTo("R") == 0) {
			C0 = 0.96;
			C1 = 0.00000198;
			C2 = 1.66;
			C3 = 1.16;
			C4 = 1.34;
			C5 = -4.79;
			C6 = 0.28;
		}else if(measure.compareTo("FD") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("P") == 0 && PS.compareTo("S") == 0) {
			C0 = 0.93;
			C1 = 0.000000109;
			C2 = 1.5;
			C3 = 1.04;
			C4 = 1.23;
			C5 = -4.74;
			C6 = 0.31;
		}
		/****************Z,S (PGA)****************/
		else if(measure.compareTo("PGA") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("S") == 0 && PS.compareTo("R") == 0) {
			C0 = 0.78;
			C1 = 0.0027;
			C2 = 1.76;
			C3 = 1.11;
			C4 = 1.38;
			C5 = -0.75;
			C6 = 0.30;
		}else if(measure.compareTo("PGA") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("S") == 0 && PS.compareTo("S") == 0) {
			C0 = 0.75;
			C1 = 0.00247;
			C2 = 1.59;
			C3 = 1.01;
			C4 = 1.47;
			C5 = -0.36;
			C6 = 0.3;
		}
		/****************Z,S (PGV)****************/
		else if(measure.compareTo("PGV") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("S") == 0 && PS.compareTo("R") == 0) {
			C0 = 0.9;
			C1 = 0.00103;
			C2 = 1.39;
			C3 = 1.09;
			C4 = 1.51;
			C5 = -2.78;
			C6 = 0.25;
		}else if(measure.compareTo("PGV") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("S") == 0 && PS.compareTo("S") == 0) {
			C0 = 0.88;
			C1 = 0.000541;
			C2 = 1.53;
			C3 = 1.04;
			C4 = 1.48;
			C5 = -2.54;
			C6 = 0.27;
		}
		/****************Z,S (FD)****************/
		else if(measure.compareTo("FD") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("S") == 0 && PS.compareTo("R") == 0) {
			C0 = 1.04;
			C1 = 0.0000112;
			C2 = 1.38;
			C3 = 1.18;
			C4 = 1.37;
			C5 = -4.74;
			C6 = 0.25;
		}else if(measure.compareTo("FD") == 0 && comp.compareTo("Z") == 0 && zone.compareTo("S") == 0 && PS.compareTo("S") == 0) {
			C0 = 1.04;
			C1 = 0.00000492;
			C2 = 1.55;
			C3 = 1.08;
			C4 = 1.36;
			C5 = -4.57;
			C6 = 0.28;
		}
		// The single letters only relabel the coefficients. They are added below in C0..C6 order,
		// which CH2007 depends on.
		h=C0;
		b=C1;
		a=C2;
		c=C3;
		d=C4;
		e=C5;
		f=C6;
		g=C7;
		i=C9;
		results.addElement(h);
		results.addElement(b);
		results.addElement(a);
		results.addElement(c);
		results.addElement(d);
		results.addElement(e);
		results.addElement(f);
		return results;
	}
}
