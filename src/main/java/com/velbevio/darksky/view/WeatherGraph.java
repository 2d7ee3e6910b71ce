/*
 * Draws a forecast chart as a custom Android view: a temperature or wind line, a stepped
 * precipitation-intensity area, a precipitation-probability line, dashed intensity gridlines, time
 * ticks with labels and alternating day background bands. The constructor reads shared preferences
 * for unit type, theme, chart colour and text size, builds the paints, then calls setRatio and
 * setColors. Callers pass data through setData, which sets count, values and the draw flags, then
 * reruns setRatio and setColors. onDraw reads all these fields on every frame. It reads rows from
 * index 1 onward: column 0 is a millisecond time, 1 precipitation intensity, 2 probability in
 * percent, 3 temperature and 4 wind speed.
 */
package com.velbevio.darksky.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.velbevio.darksky.R;
import com.velbevio.forecastio.ForecastIODataPoint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherGraph extends View {

    //graph app vars

    String fromColor;
    String toColor;

    //path objects
    Path fPath, mPath, tPath;
    /**
     * pfPath is the filled stepped precipitation area and prPath the probability line; both are
     * drawn only when drawPrecip is set.
     */
    Path pPath, pfPath, prPath;
    /**
     * dPath holds the dashed intensity gridlines; ddPath1 and ddPath2 take turns collecting the
     * rectangles of successive day bands.
     */
    Path dPath, ddPath1, ddPath2;
    /**
     * ttPath is the temperature or wind curve, drawn when drawTemp or drawWind is set.
     */
    Path ttPath, wPath;

    //paint objects
    Paint paint, fill,rpaint ,dpaint, dspaint;
    /**
     * ddpaint1 fills the odd day bands and ddpaint2 the even ones (see the midnight logic in
     * onDraw).
     */
    Paint ddpaint1, ddpaint2;

    //points
    float xPoint=0, xPrevPoint=0, xNextPoint=0, yPoint=0, xFirst=0, yFirst=0, yFirstPrecip=0, yFirstPrecipProb=0, yLastPoint=0, yPrecip=0, yPrecipProb=0;

    //other vars
    int textColor;
    /**
     * values is indexed from row 1, so count is at most values.length - 1 (see setData).
     */
    double[][] values;
    /**
     * Fractions of the plot height given to the temperature/wind curve and to the precipitation
     * band; setRatio sets them from the draw flags.
     */
    double tempRatio, precipRatio, windRatio;
    int count;
    double textMultiplier;
    Context mContext;
    String dateBgColor1, dateBgColor2;

    DashPathEffect dashPathEffect;

    boolean drawTemp = false;
    boolean drawPrecip = false;
    boolean drawWind = false;

    String timezoneOffset;
    SimpleDateFormat formatter;
    SimpleDateFormat formatterHour;
    SimpleDateFormat formatterMin;

    String pref_theme;
    String windColor, precipIntColor, precipProbColor, tempColor, pref_graphColor;
    double pref_textSizeMultiplier;
    boolean isWidget = false;
    String mApiData;
    ForecastIODataPoint[] outputData;
    String pref_formatString, pref_unitType;

    public WeatherGraph(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        fPath = new Path();
        mPath = new Path();
        ttPath = new Path();
        wPath = new Path();
        pPath = new Path();
        pfPath = new Path();
        prPath = new Path();
        dPath = new Path();
        ddPath1 = new Path();
        ddPath2 = new Path();
        tPath = new Path();
        paint = new Paint();
        dpaint = new Paint();
        ddpaint1 = new Paint();
        ddpaint2 = new Paint();
        dspaint = new Paint();
        rpaint = new Paint();
        fill = new Paint();

        //get preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        pref_unitType = prefs.getString("pref_unitType", "us");
        pref_theme = prefs.getString("pref_theme_material", "ArcusLightThemeMaterial");
        pref_graphColor = prefs.getString("pref_chartColor", "color");
        String textSize = prefs.getString("pref_chartTextSize","normal");

        // 1.5 is used for "normal" and for any value not matched below.
        pref_textSizeMultiplier = 1.5;
        if(textSize.equals(new String("large")))
            pref_textSizeMultiplier = 1.75;
        if(textSize.equals(new String("small")))
            pref_textSizeMultiplier = 1.25;
        if(textSize.equals(new String("xsmall")))
            pref_textSizeMultiplier = 1.0;

        // Dashes are 5 pixels drawn, 5 skipped.
        dashPathEffect = new DashPathEffect(new float[]{5, 5}, 0);

        dspaint.setStyle(Paint.Style.STROKE);
        dspaint.setPathEffect(dashPathEffect);
        dspaint.setStrokeWidth(1);
        dspaint.setAntiAlias(true);
        dpaint.setStyle(Paint.Style.FILL);
        dpaint.setStrokeWidth(1);
        dpaint.setAntiAlias(true);

        ddpaint1.setStyle(Paint.Style.FILL);
        ddpaint1.setStrokeWidth(1);
        ddpaint1.setAntiAlias(true);

        ddpaint2.setStyle(Paint.Style.FILL);
        ddpaint2.setStrokeWidth(1);
        ddpaint2.setAntiAlias(true);

        rpaint.setStyle(Paint.Style.STROKE);
        rpaint.setStrokeWidth(4);
        rpaint.setAntiAlias(true);

        xPoint=0; xPrevPoint=0; xNextPoint=0; yPoint=0; xFirst=0; yFirst=0; yFirstPrecip=0; yFirstPrecipProb=0; yLastPoint=0; yPrecip=0; yPrecipProb=0;

        // setColors parses colour strings into paints created above, so it must run after them. At
        // this point values is null and every draw flag is false, so setRatio leaves all ratios at
        // 0 until setData runs.
        setRatio();
        setColors(0,0,0);
    }

    //converts precipIntensity to corresponding height level on graph
    public double getConvertedPrecipIntensity(double precip){
        // Maps an intensity onto a 0–7 scale that onDraw multiplies by pintMult, so 7 is the top
        // of the precipitation band. Each range is a linear segment with its own start level. In
        // US units (inches/hr), 0.25 gives 2.33*(0.15)/0.3 + 3.5 = 4.665. The metric thresholds
        // are the US ones times 25.4 (0.4 in = 10.16 mm).
        double pintRatio = 0.0;
        if(pref_unitType.equals(new String("us"))) {
            if (precip >= 0.4) {
                pintRatio += 2.33 * (precip - 0.4) / .6;
                // Caps the top segment, so any input of 1.0 in/hr or more returns 5.25 + 1.75 =
                // 7.0 and the fill never rises above the band.
                if (pintRatio > 1.75)
                    pintRatio = 1.75;
                pintRatio += 5.25;
            } else if (precip >= 0.1) {
                pintRatio += 2.33 * (precip - 0.1) / .3;
                pintRatio += 3.5;
            } else if (precip >= 0.017) {
                pintRatio += 2.34 * (precip - 0.017) / .083;
                pintRatio += 1.75;
            } else if (precip >= 0.002) {
                pintRatio += 1.33 * (precip - 0.002) / .015;
                pintRatio += 0.87;
            } else {
                pintRatio += 1.0 * precip / 0.002;
            }
        }
        else{
            if (precip >= 10.16) {
                pintRatio += 2.33 * (precip - 10.16) / 15.24;
                if (pintRatio > 1.75)
                    pintRatio = 1.75;
                pintRatio += 5.25;
            } else if (precip >= 2.54) {
                pintRatio += 2.33 * (precip - 2.54) / 7.62;
                pintRatio += 3.5;
            } else if (precip >= 0.432) {
                pintRatio += 2.34 * (precip - 0.432) / 2.112;
                pintRatio += 1.75;
            } else if (precip >= 0.0508) {
                pintRatio += 1.33 * (precip - 0.0508) / .3812;
                pintRatio += 0.87;
            } else {
                // Below 0.0508 mm/hr the scale rises linearly toward 1.0, as in the US branch.
                pintRatio += 1.0 * precip / 0.0508;
            }
        }
        return pintRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int fullWidth = this.getWidth();
        int fullHeight = this.getHeight();

        // The plot spans 1%–80% of the height and 13%–87% of the width; the margins hold the tick
        // labels, the value labels and the percent labels.
        float yStartPoint = (float)(fullHeight*.01);
        float yEndPoint = (float)(fullHeight*0.8);
        float xStartPoint = (float)(fullWidth*.13);
        float xEndPoint = (float)(fullWidth*.87);

        float startGraphArea = yEndPoint-yStartPoint;
        float iWidth = xEndPoint-xStartPoint;
        float iHeight = (float) (startGraphArea*tempRatio);
        // iHeightBase is the baseline of the temperature curve, raised by the precipitation band.
        // With height 500 and both ratios .45: yEnd=400, area=395, iHeight=177.75,
        // iHeightBase=222.25. In temperature-only mode precipRatio is 0, so the baseline is
        // yEndPoint.
        float iHeightBase = yEndPoint-(float)(startGraphArea*precipRatio);

        ttPath.reset();
        pPath.reset();
        pfPath.reset();
        prPath.reset();
        dPath.reset();
        fPath.reset();
        mPath.reset();
        ddPath1.reset();
        ddPath2.reset();
        tPath.reset();

        //get max and min of values

        double tempMax = 0.0;
        double tempMin = 0.0;

        float pintAvg = 0.0f;

        // Finds the range of the plotted series. The i==0 test seeds max and min from the first
        // row, replacing the initial zeros. In wind mode a row with no column 4 raises an
        // exception that is caught, so that row counts as 0.
        for(int i = 0; i < count; i++) {
            double currentTemp = values[i+1][3];
            if(drawWind){
                currentTemp = 0;
            }
            try {
                if (drawWind) {
                    double windSpeed = values[i + 1][4];
                    currentTemp = windSpeed;
                }
            }
            catch(ArrayIndexOutOfBoundsException e){

            }

            if(currentTemp > tempMax || i==0)
                tempMax = currentTemp;
            if(currentTemp < tempMin || i==0)
                tempMin = currentTemp;
        }

        float tempDiff = (float) (tempMax-tempMin);

        //prevent divide by 0 error
        if(tempDiff == 0)
            tempDiff=1;

        float tempMult = iHeight/tempDiff;

        // Pixels per unit of the 0–7 intensity scale, and pixels per percent of probability; both
        // span the same band, so 100% equals 7 units.
        float pintMult = (yEndPoint-iHeightBase)/7.0f;
        float pintMultProb = (float) ((yEndPoint-iHeightBase) / (100.0f));

        // Spaces samples evenly so that index 0 sits at xStartPoint and index count-1 at
        // xEndPoint.
        float xIncrement = iWidth/(count-1);
        mPath.moveTo(xStartPoint, yStartPoint);
        mPath.moveTo(xStartPoint, yEndPoint);
        mPath.moveTo(xStartPoint, yEndPoint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);

        if(drawTemp || drawWind)
            canvas.drawPath(mPath, paint);

        mPath.moveTo(xStartPoint, yEndPoint);
        ddPath1.moveTo(xStartPoint, yEndPoint);
        ddPath2.moveTo(xStartPoint, yEndPoint);

        //fill bottom of curve
        fPath.moveTo(xStartPoint, yStartPoint);

        //used to alternate the date background fill
        final int NONE = 0;
        final int ON = 1;
        final int OFF = 2;

        // These fields are shared across frames, so they are reset before each pass.
        xPoint=0; xPrevPoint=0; xNextPoint=0; yPoint=0; xFirst=0; yFirst=0; yFirstPrecip=0; yFirstPrecipProb=0; yLastPoint=0; yPrecip=0; yPrecipProb=0;

        Date toDate = new Date();

        float startOfSection = xPoint;
        int onOff = NONE;

        float precipIntensity = 0;

        for(int i = 0; i < count; i++) {
            long time = (long) values[i+1][0];
            double temp = values[i + 1][3];
            if(drawWind){
                temp = 0;
                try {
                    if (drawWind) {
                        double windSpeed = values[i + 1][4];
                        temp = windSpeed;
                    }
                }
                catch(ArrayIndexOutOfBoundsException e){

                }
            }

            double miny = temp - tempMin;

            // Maps the value linearly up from the baseline. With min 50, max 70, iHeight 177.75
            // and value 60: tempMult=8.8875, y=222.25-88.875=133.375. The maximum lands at
            // iHeightBase-iHeight.
            yPoint = (float) (iHeightBase-(miny*tempMult));

            xPoint = (xIncrement*i)+xStartPoint;
            xNextPoint = (xIncrement*(i+1)) + xStartPoint;
            // The first band starts at the first sample rather than at x=0.
            if(i==0) {
                startOfSection = xPoint;
                ddPath1.moveTo(xPoint, yEndPoint);
                ddPath2.moveTo(xPoint, yEndPoint);
            }

            //get Precip Intensity
            precipIntensity = 0;
            // Converted to the 0–7 scale so it can be multiplied by pintMult.
            precipIntensity = (float) (getConvertedPrecipIntensity(values[i+1][1]));
            //precip prob

            float precipProb = (float) values[i+1][2];

            // The first sample uses moveTo so each path starts at the data rather than at the
            // canvas origin.
            if(i==0){
                yFirstPrecip = yEndPoint - (pintMult*precipIntensity);
                yFirstPrecipProb = (float) (yEndPoint - (pintMultProb*precipProb));

                ttPath.moveTo(xPoint, yPoint);
                fPath.moveTo(xPoint, yPoint);
                pPath.moveTo(xPoint, yFirstPrecip);
                pfPath.moveTo(xPoint, yFirstPrecip);
                prPath.moveTo(xPoint, yFirstPrecipProb);

                xPrevPoint = xPoint;
                xFirst = xPoint;
                yFirst = yPoint;
            }

            yPrecip = yEndPoint - (pintMult*precipIntensity);
            yPrecipProb = (float) (yEndPoint - (pintMultProb*precipProb));

            ttPath.lineTo(xPoint, yPoint);
            fPath.lineTo(xPoint, yPoint);
            pPath.lineTo(xPoint, yPrecip);
            pfPath.lineTo(xPoint, yPrecip);
            prPath.lineTo(xPoint, yPrecipProb);

            // For the last sample, xNextPoint would lie one increment past the plot; it is clamped
            // to xEndPoint.
            if(i==count-1)
                xNextPoint = xEndPoint;

            // Holding each level flat until the next sample turns the intensity into steps.
            pPath.lineTo(xNextPoint, yPrecip);
            pfPath.lineTo(xNextPoint, yPrecip);

            xPrevPoint = xPoint;
            yLastPoint = yPoint;

            //alternate date background color at each midnight
            int fromHourInt = Integer.parseInt(formatterHour.format(new Date(time)));
            int fromMinInt = Integer.parseInt(formatterMin.format(new Date(time)));
            // A band closes at each local midnight (not in widget mode) and at the last sample. It
            // covers the rectangle from startOfSection to xPoint across the full plot height.
            if((fromHourInt == 0 && fromMinInt == 0 && !isWidget) || i == count-1){
                if(onOff == NONE || onOff == OFF) {
                    onOff = ON;
                    //end previous and start new fill path
                    ddPath1.moveTo(xPoint, yEndPoint);
                    ddPath1.lineTo(xPoint, yStartPoint);
                    ddPath1.lineTo(startOfSection, yStartPoint);
                    ddPath1.lineTo(startOfSection, yEndPoint);
                    ddPath1.lineTo(xPoint, yEndPoint);
                    // This overrides the colour set in setColors, so ON bands, including the first
                    // one, stay invisible; only OFF bands show dateBgColor2. Example: midnight at
                    // i=10 and 24 samples gives a clear band for 0–10 and a shaded band for 10–23.
                    ddpaint1.setColor(Color.TRANSPARENT);
                    canvas.drawPath(ddPath1, ddpaint1);
                }else {
                    onOff = OFF;
                    ddPath2.moveTo(xPoint, yEndPoint);
                    ddPath2.lineTo(xPoint, yStartPoint);
                    ddPath2.lineTo(startOfSection, yStartPoint);
                    ddPath2.lineTo(startOfSection, yEndPoint);
                    ddPath2.lineTo(xPoint, yEndPoint);
                    ddpaint2.setColor(Color.parseColor(dateBgColor2));
                    canvas.drawPath(ddPath2, ddpaint2);
                }
                startOfSection = xPoint;
            }

            boolean drawTimeFormat = false;
            boolean drawTimeLine = false;

            // More than 50 samples is treated as fine-grained data: a tick and a label every
            // quarter hour.
            if(count>50){
                if(fromMinInt % 15 == 0) {
                    drawTimeFormat = true;
                    drawTimeLine = true;
                }
            }
            else{
                int bigLabel = 4;
                int smallLabel = 12;
                // Ticks fall on whole hours divisible by bigLabel, and labels on those divisible
                // by smallLabel. For 24 samples that means a tick every 2 hours and a label every
                // 6. Counts not listed use 4 and 12.
                if(count==24) {
                    bigLabel = 2;
                    smallLabel = 6;
                }
                if(count==12) {
                    bigLabel = 1;
                    smallLabel = 3;
                }
                if(count==6) {
                    bigLabel = 1;
                    smallLabel = 2;
                }

                if(fromHourInt % bigLabel == 0 && fromMinInt == 0){
                    drawTimeLine = true;
                    if(fromHourInt % smallLabel == 0)
                        drawTimeFormat = true;
                }
            }
            if(drawTimeLine == true){
                String timeTile = formatter.format(new Date(time));
                 tPath.moveTo((xIncrement*i)+xStartPoint, yEndPoint);
                // Unlabelled ticks extend 2.5% of yEndPoint below the axis; labelled ones 5%. With
                // yEnd=400 that is 410 or 420, and the text baseline is at 480.
                tPath.lineTo((xIncrement*i)+xStartPoint, (float) (yEndPoint*1.025));
                if(drawTimeFormat == true) {
                    tPath.lineTo((xIncrement * i) + xStartPoint, (float) (yEndPoint * 1.05));
                    double shrink = 1;
                    int adjust = 40;
                    if(count>50) {
                        shrink = .90;
                        adjust = 30;
                    }
                    dpaint.setTextSize((float)(20.0*shrink*pref_textSizeMultiplier));
                    dpaint.setColor(textColor);
                    dpaint.setAntiAlias(true);
                    // The label is shifted left by adjust pixels so it sits roughly centred under
                    // its tick.
                    canvas.drawText(timeTile, (xIncrement * i) + xStartPoint - (int)adjust, (float) (yEndPoint * 1.2), dpaint);
                }
                // Moving the pen afterward keeps the next tick from joining this one.
                tPath.moveTo(xPoint,yPoint);
            }
        }//done drawing chart


        fPath.lineTo(xEndPoint, yPoint);
        fPath.lineTo(xEndPoint, yEndPoint);
        fPath.lineTo(xStartPoint, yEndPoint);
        fPath.lineTo(xFirst, yFirst);


        //precip fill path
        pfPath.lineTo(xEndPoint, yEndPoint-(pintMult*precipIntensity));
        pfPath.lineTo(xEndPoint, yEndPoint);
        pfPath.lineTo(xStartPoint, yEndPoint);
        pfPath.lineTo(xStartPoint, yFirstPrecip);

        //draw chart
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(precipIntColor));
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
        if(drawPrecip)
            canvas.drawPath(pfPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor(tempColor));
        paint.setStrokeWidth(7);
        paint.setAntiAlias(true);
        if(drawTemp || drawWind)
            canvas.drawPath(ttPath, paint);

        //draw line along bottom
        paint.setStrokeWidth(3);
        paint.setColor(textColor);
        canvas.drawPath(tPath, paint);
        canvas.drawPath(mPath, paint);

        //draw percip labels
        dpaint.setColor(textColor);
        dpaint.setStyle(Paint.Style.FILL);
        dpaint.setStrokeWidth(1);
        dpaint.setAntiAlias(true);
        if (drawPrecip) {
            dpaint.setTextSize((float) (20.0*pref_textSizeMultiplier));
            dpaint.setColor(Color.parseColor(precipIntColor));
            dpaint.setAntiAlias(true);
            // Intensity labels sit in the left margin at 1, 3 and 5.5 units of the 0–7 scale.
            canvas.drawText("Light", (float) (xStartPoint * .20), yEndPoint - pintMult, dpaint);
            canvas.drawText("Med", (float) (xStartPoint * .20), yEndPoint - (3 * pintMult), dpaint);
            canvas.drawText("Heavy", (float) (xStartPoint * .20), yEndPoint - (5.5f * pintMult), dpaint);

            dpaint.setColor(Color.parseColor(precipProbColor));
            // Probability maps 100% to 7 units and 50% to 3.5 units; the 100% label sits at 6.5 so
            // the text sits below the top line.
            canvas.drawText("100%", (float) (xEndPoint+(fullWidth-xEndPoint)*.1), yEndPoint - (6.5f * pintMult), dpaint);
            canvas.drawText("50%", (float) (xEndPoint+(fullWidth-xEndPoint)*.1), yEndPoint - (3.5f * pintMult), dpaint);
        }
        dpaint.setColor(textColor);
        if (drawTemp || drawWind) {
            dpaint.setTextSize((float) (20.0*pref_textSizeMultiplier));
            String deg = "\u00B0";
            if (drawWind)
                deg = "";
            dpaint.setAntiAlias(true);
            // tempMult*tempDiff equals iHeight, so the max label is at the top of the curve's
            // area, the mid label at half and the min label at the baseline. The degree sign is
            // dropped for wind.
            canvas.drawText(String.valueOf(Math.round(tempMax)) + deg, (float) (xStartPoint * .50), iHeightBase - (tempMult * tempDiff), dpaint);
            canvas.drawText(String.valueOf(Math.round(tempMax - (tempDiff / 2))) + deg, (float) (xStartPoint * .50), iHeightBase - (tempDiff / 2f * tempMult), dpaint);
            canvas.drawText(String.valueOf(Math.round(tempMin)) + deg, (float) (xStartPoint * .50), iHeightBase, dpaint);
        }
        //draw Path for precip intensity lines
        dPath.moveTo(xStartPoint, yEndPoint);
        // Dashed lines at 2.33, 4.67 and 7 units mark thirds of the intensity scale, the last at
        // the top of the band.
        dPath.moveTo(xStartPoint, yEndPoint-pintMult*2.33f);
        dPath.lineTo(xEndPoint, yEndPoint-pintMult*2.33f);
        dPath.moveTo(xStartPoint, yEndPoint-pintMult*4.67f);
        dPath.lineTo(xEndPoint, yEndPoint-pintMult*4.67f);
        dPath.moveTo(xStartPoint, yEndPoint-pintMult*7f);
        dPath.lineTo(xEndPoint, yEndPoint-pintMult*7f);

        if(drawPrecip)
            canvas.drawPath(dPath, dspaint);
        //draw precip probability line
        paint.setStrokeWidth(2);
        if(drawPrecip)
            canvas.drawPath(prPath, rpaint);
    }

    /**
     * Sets colours in layers: defaults, then the "nocolor" grayscale, then dark-theme overrides,
     * then widget overrides, so the widget style wins. Only widgetStyle affects the result; a
     * positive value also sets isWidget, which stops midnight bands in onDraw.
     */
    public void setColors(int dayOfWeek, int celciusValue, int widgetStyle){
        //set graph colors based on pref
        paint.setColor(getResources().getColor(R.color.materialblue));

        precipProbColor = "#00CC33";

        precipIntColor = "#2d4293";
        tempColor = "#1E5475";
        windColor = "#1E5475";

        dateBgColor1 = "#ffffff";
        dateBgColor2 = "#edf0f2";
        if (pref_graphColor.equals(new String("nocolor"))) {
            precipIntColor = "#666666";
            precipProbColor = "#000000";
            tempColor = "#000000";
            windColor = "#000000";
        }
        textColor = Color.BLACK;
        if(pref_theme.equals(new String("ArcusDarkTheme"))|| pref_theme.equals(new String("ArcusDarkThemeMaterial"))){
            textColor = Color.WHITE;

            precipIntColor = "#5283cc";
            dateBgColor1 = "#000000";
            dateBgColor2 = "#303030";
            if (pref_graphColor.equals(new String("nocolor"))) {
                precipIntColor = "#666666";
                precipProbColor = "#ffffff";
                tempColor =  "#ffffff";
                windColor = "#ffffff";
            }
        }

        if(widgetStyle>0)
        {
            isWidget = true;
            precipIntColor = "#666666";
            tempColor = "#ffffff";
            windColor = "#ffffff";
            switch (widgetStyle){
                case 1:
                    textColor = Color.BLACK;
                    tempColor = "#000000";
                    windColor = "#000000";
                    precipIntColor = "#666666";
                    precipProbColor = "#000000";
                    break;
                default:
                    textColor = Color.WHITE;
                    tempColor = "#ffffff";
                    windColor = "#ffffff";
                    precipProbColor = "#ffffff";
                    precipIntColor = "#9e9e9e";
                    break;
            }
        }
        // Only these four paints get colours here; onDraw parses the others each frame.
        rpaint.setColor(Color.parseColor(precipProbColor));
        dspaint.setColor(Color.parseColor(precipIntColor));
        ddpaint1.setColor(Color.parseColor(dateBgColor1));
        ddpaint2.setColor(Color.parseColor(dateBgColor2));
    }

    public void setData(double[][] inputValues, String timeZoneOffset, int drawType, int incomingDayOfWeek, int incomingCelciusValue, int widgetTextColor, int countValue)
    {
        // Rows are read from index 1, so a count equal to the array length is reduced by one.
        // Example: 25 rows with countValue 25 draw rows 1–24.
        count = countValue;
        if(count==inputValues.length)
            count--;
        values = inputValues;
        timezoneOffset = timeZoneOffset;

        // drawType 0 draws temperature and precipitation, 1 temperature, 2 precipitation, 3 wind.
        // Any other value leaves the previous flags as they were.
        if(drawType == 0){
            this.drawTemp = true;
            this.drawPrecip = true;
            this.drawWind = false;
        }
        else if(drawType == 1){
            this.drawTemp = true;
            this.drawPrecip = false;
            this.drawWind = false;
        }
        else if(drawType == 2){
            this.drawTemp = false;
            this.drawPrecip = true;
            this.drawWind = false;
        }
        else if(drawType == 3){
            this.drawTemp = false;
            this.drawPrecip = false;
            this.drawWind = true;
        }

        // setRatio reads the flags and count just set, so it must follow them; setColors runs
        // last.
        setRatio();
        setColors(incomingDayOfWeek,incomingCelciusValue,widgetTextColor);
    }

    public void setRatio(){
        tempRatio = 0;
        precipRatio = 0;
        windRatio = 0;
        textMultiplier = 1;
        String timeFormat = "E ha";
        // Wind mode also sets tempRatio because onDraw plots wind through the temperature fields.
        if(!drawWind && !drawTemp && drawPrecip){
            precipRatio = .9;
            if(count>50)
                timeFormat = "hh:mm a";
        }
        else if(!drawWind && drawTemp && !drawPrecip){
            tempRatio = .9;
        }
        else if(drawWind && !drawTemp && !drawPrecip){
            windRatio = .9;
            tempRatio = .9;
        }
        // Both series share the plot, each taking 45% of the height.
        if(drawTemp && drawPrecip)
        {
            tempRatio = .45;
            precipRatio = .45;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String timePreference = prefs.getString("pref_timeFormat", "12");
        // A stored value that is not an integer makes parseInt throw.
        int hourPref = Integer.parseInt(timePreference);
        // The 24-hour format replaces any choice above, including the minute format for
        // precipitation-only charts.
        if(hourPref==24) {
            timeFormat = "E HH:mm";
            if(values != null) {
                if (count > 50)
                    timeFormat = "HH:mm";
            }
        }

        pref_formatString = timeFormat;

        // All three formatters are rebuilt on each call, so a format change from setData applies
        // at the next draw.
        formatter = new SimpleDateFormat(pref_formatString);
        formatterHour = new SimpleDateFormat("H");
        formatterMin = new SimpleDateFormat("m");
    }


}
