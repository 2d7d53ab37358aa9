/*
 * Shows one class's results for one exam as four charts and a sortable score table. onCreate reads
 * the class and exam ids from the intent, initView styles every chart and creates the table
 * adapter, and fetchScoreData then sends four independent requests whose callbacks each fill their
 * own views: the summary text with the per-subject line and rate bar charts, the score-band
 * horizontal bars, the per-exam growth line, and the student table. Each chart's x axis is kept in
 * a field so the setup methods can attach a label formatter and an axis maximum once data arrives.
 * The table lists are shared by the adapter and the sort listener, which reorders them in place.
 */
package com.eltelix.edu.teacher.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.zhouchaoyuan.excelpanel.ExcelPanel;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.adapter.ScoreTableAdapter;
import com.eltelix.edu.teacher.main.entity.scoretable.Cell;
import com.eltelix.edu.teacher.main.entity.scoretable.ColTitle;
import com.eltelix.edu.teacher.main.entity.scoretable.RowTitle;
import com.eltelix.edu.teacher.ui.AutoResizeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscriber;

public class ScoreStatisticsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Series palette indexed by position. It has 13 entries, so setupBarData wraps with i %
     * COLORS.length and a 14th subject reuses the first color. Entry 0 also tints every chart's
     * no-data text and the single series of the band and growth charts.
     */
    public static final int[] COLORS = new int[]{Color.rgb(255, 100, 50), Color.rgb(236, 247, 82),
            Color.rgb(121, 232, 208), Color.rgb(255, 184, 184),
            Color.rgb(134, 230, 90), Color.rgb(36, 209, 151),
            Color.rgb(131, 255, 94), Color.rgb(255, 241, 117),
            Color.rgb(255, 66, 56), Color.rgb(117, 2, 2),
            Color.rgb(129, 255, 96), Color.rgb(228, 255, 57),
            Color.rgb(255, 116, 56)
    };
    /**
     * Each chart is paired with its XAxis field so the setup methods can later set the label
     * formatter and axis maximum on the same axis that initView configured.
     */
    private LineChart scoreLineChart;
    private XAxis scoreLineXAxis;
    private LineChart growUpLineChart;
    private XAxis growUpLineXAxis;
    private HorizontalBarChart hBarChart;
    private XAxis hBarXAxis;
    private BarChart barChart;
    private XAxis barXAxis;
    /**
     * Table model shared by the adapter and blockListener: rowTitles are the column headers (name,
     * subjects, total), colTitles number each student, and cells holds one list per student in the
     * same order as rowTitles.
     */
    private List<RowTitle> rowTitles;
    private List<ColTitle> colTitles;
    private List<List<Cell>> cells;
    private String examId;
    private ScoreTableAdapter adapter;
    private ExcelPanel excelPanel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_statistics);
        String classId = getIntent().getStringExtra("classId");
        examId = getIntent().getStringExtra("examId");
        // initView must run first, because the request callbacks started next write into the
        // charts, axes, adapter and lists it creates.
        initView();
        fetchScoreData(classId, examId);
    }

    private void initView() {
        final TextView title = (TextView) findViewById(R.id.txt_title_name);
        title.setText("成绩详情");
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setVisibility(View.GONE);

        scoreLineChart = (LineChart) findViewById(R.id.chart_score_statistics);
        scoreLineXAxis = scoreLineChart.getXAxis();
        // The score chart passes true, so it gets a legend and a left axis pinned at zero. The
        // growth chart below passes false, so its axis range follows the data, and its labels are
        // rotated to fit exam names.
        initLineChart(scoreLineChart, "暂无成绩统计", scoreLineXAxis, true);

        initBarChart();
        initHBarChart();

        growUpLineChart = (LineChart) findViewById(R.id.chart_score_growup);
        growUpLineXAxis = growUpLineChart.getXAxis();
        initLineChart(growUpLineChart, "暂无进退步分析", growUpLineXAxis, false);
        growUpLineXAxis.setLabelRotationAngle(30);

        initScoreTable();
    }

    private void initScoreTable() {
        excelPanel = (ExcelPanel) findViewById(R.id.score_table);
        // blockListener is a field initializer, so it already exists when onCreate runs. The
        // adapter receives it so a header tap can sort the table.
        adapter = new ScoreTableAdapter(this, blockListener);
        excelPanel.setAdapter(adapter);
        rowTitles = new ArrayList<>();
        colTitles = new ArrayList<>();
        cells = new ArrayList<>();
    }

    /**
     * isNeedLegend controls two things: the wrapped, horizontal legend at the bottom, and the zero
     * floor with a zero line on the left axis. The x axis starts at 0 with a step of 1 and
     * centered labels, so points placed at i + 0.5 each get one label.
     */
    private void initLineChart(LineChart lineChart, String name, XAxis lineXAxis, boolean isNeedLegend) {
        lineChart.getDescription().setEnabled(false);
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawGridBackground(false);

        lineChart.setNoDataText(name);
        lineChart.setNoDataTextColor(COLORS[0]);
        lineChart.setClickable(false);
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);
        Legend l = lineChart.getLegend();
        l.setEnabled(isNeedLegend);
        if (isNeedLegend) {
            l.setWordWrapEnabled(true);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
        }

        // disable the right axis
        lineChart.getAxisRight().setEnabled(false);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        if (isNeedLegend) {
            leftAxis.setAxisMinimum(0f);
            leftAxis.setDrawZeroLine(true);
        }
        leftAxis.setZeroLineColor(Color.GRAY);

        lineXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        lineXAxis.setAxisMinimum(0);
        lineXAxis.setCenterAxisLabels(true);
        lineXAxis.setGranularity(1f);
    }

    private void initBarChart() {
        barChart = (BarChart) findViewById(R.id.chart_score_rate);
        barChart.getDescription().setEnabled(false);
        barChart.setBackgroundColor(Color.WHITE);
        barChart.setDrawGridBackground(false);

        barChart.setNoDataText("暂无优秀率统计");
        barChart.setNoDataTextColor(COLORS[0]);
        barChart.setClickable(false);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setHighlightPerDragEnabled(false);
        Legend l = barChart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        // disable the right axis
        barChart.getAxisRight().setEnabled(false);
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        // Fixed range of 0 to 1.1: the rates are plotted as given, and a value of 1.0 still leaves
        // 0.1 above the bar for its value text.
        leftAxis.setAxisMaximum(1.1f);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setZeroLineColor(Color.GRAY);
        leftAxis.setDrawTopYLabelEntry(true);

        barXAxis = barChart.getXAxis();
        barXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        barXAxis.setAxisMinimum(0);
        barXAxis.setCenterAxisLabels(true);
        barXAxis.setGranularity(1f);
    }

    private void initHBarChart() {
        hBarChart = (HorizontalBarChart) findViewById(R.id.chart_score_distribution);

        hBarChart.getDescription().setEnabled(false);
        hBarChart.setBackgroundColor(Color.WHITE);
        hBarChart.setDrawGridBackground(false);

        hBarChart.setNoDataText("暂无分段统计");
        hBarChart.setNoDataTextColor(COLORS[0]);
        hBarChart.setClickable(false);
        hBarChart.setHighlightPerTapEnabled(false);
        hBarChart.setHighlightPerDragEnabled(false);
        Legend l = hBarChart.getLegend();
        l.setEnabled(false);

        // disable the right axis
        hBarChart.getAxisRight().setEnabled(false);
        YAxis leftAxis = hBarChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setZeroLineColor(Color.GRAY);
        leftAxis.setDrawTopYLabelEntry(true);

        hBarXAxis = hBarChart.getXAxis();
        // In a horizontal bar chart the x axis runs vertically. Its labels are drawn inside the
        // chart and shifted by the fixed offsets below.
        hBarXAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        hBarXAxis.setYOffset(-10f);
        hBarXAxis.setXOffset(70f);
        hBarXAxis.setDrawAxisLine(true);
        hBarXAxis.setDrawGridLines(false);
        hBarXAxis.setAxisMinimum(0);
        // A step of 12 matches the 12-unit slot that each score band gets in setupHBarData, so
        // each band gets one label.
        hBarXAxis.setGranularity(12f);
        hBarXAxis.setDrawGridLines(false);
    }

    /**
     * The summary fields and the "list" array come from the same object. The array feeds both the
     * line chart and the rate bar chart, with one element per subject.
     */
    private void setupData(JsonObject scoreData) {
        setupTotalData(scoreData);
        final JsonArray scores = scoreData.get("list").getAsJsonArray();
        setupScoreLineData(scores);
        setupBarData(scores);
    }

    private void setupScoreLineData(final JsonArray scores) {
        // An empty list sets no data, so the chart keeps showing its no-data text.
        if (scores.size() > 0) {
            scoreLineXAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return getSubjectName(value, scores);
                }
            });
            LineData data = new LineData();
            ArrayList<Entry> students = new ArrayList<>();
            ArrayList<Entry> highestScore = new ArrayList<>();
            ArrayList<Entry> lowestScore = new ArrayList<>();
            ArrayList<Entry> averageScore = new ArrayList<>();
            for (int i = 0; i < scores.size(); i++) {
                final JsonObject object = scores.get(i).getAsJsonObject();
                // Point i sits at i + 0.5, the middle of slot i, which is where the centered label
                // for subject i is drawn. The participant count is read as an int and the other
                // three values as floats.
                students.add(new Entry(i + 0.5f, object.get("num").getAsInt()));
                highestScore.add(new Entry(i + 0.5f, object.get("max").getAsFloat()));
                averageScore.add(new Entry(i + 0.5f, object.get("avg").getAsFloat()));
                lowestScore.add(new Entry(i + 0.5f, object.get("min").getAsFloat()));
            }
            data.addDataSet(generateLineData(students, "参考人数", COLORS[0]));
            data.addDataSet(generateLineData(highestScore, "最高分", COLORS[1]));
            data.addDataSet(generateLineData(lowestScore, "最低分", COLORS[2]));
            data.addDataSet(generateLineData(averageScore, "平均分", COLORS[3]));

            // This must be set after all four data sets are added, because it applies to the sets
            // already in the data and replaces the formatter from generateLineData. Set 0 is the
            // participant count, so 42.0 is shown as 42, while a score such as 87.5 stays as it
            // is.
            data.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return dataSetIndex == 0 ? (int) value + "" : value + "";
                }
            });

            // With three subjects the last point is at 2.5, so the axis ends at 3.0 and the last
            // subject keeps a full slot.
            scoreLineXAxis.setAxisMaximum(data.getXMax() + 0.5f);
            scoreLineChart.setData(data);
            scoreLineChart.invalidate();
        }
    }

    private void setupBarData(JsonArray scores) {
        if (scores.size() > 0) {
            // Values below 1 fall in the excellent group and all others in the pass group, which
            // matches the two groups that groupBars lays out below.
            barXAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return value < 1 ? "优秀率" : "通过率";
                }
            });

            List<IBarDataSet> barDataSets = new ArrayList<>();
            // Each subject becomes its own data set with two bars: the excellent rate at 0.5 and
            // the pass rate at 1.5. groupBars later moves them side by side within each group.
            for (int i = 0; i < scores.size(); i++) {
                final JsonObject object = scores.get(i).getAsJsonObject();

                final ArrayList<BarEntry> barEntries = new ArrayList<>();
                String subjectName = object.get("subjectName").getAsString();

                barEntries.add(new BarEntry(0.5f, object.get("excellentScale").getAsFloat(), subjectName));
                barEntries.add(new BarEntry(1.5f, object.get("passScale").getAsFloat(), subjectName));
                final BarDataSet barDataSet = generateBarData(barEntries, subjectName, COLORS[i % COLORS.length]);
                barDataSets.add(barDataSet);
            }

            float groupSpace = 0.19f;
            // Bar width and spacing shrink with the subject count so each group stays 1.0 wide.
            float barSpace = 0.06f / scores.size();
            float barWidth = 0.75f / scores.size();

            final BarData d = new BarData(barDataSets);
            d.setBarWidth(barWidth);
            // groupBars moves every data set's entries into per-x groups starting at 0. Group
            // width is (barWidth + barSpace) × subjects + groupSpace. With three subjects that is
            // 0.27 × 3 + 0.19 = 1.0, and it stays 1.0 for any subject count, so the excellent
            // group covers 0 to 1 and the pass group covers 1 to 2.
            d.groupBars(0f, groupSpace, barSpace);
            // The maximum is read after groupBars, so it uses the regrouped bar positions rather
            // than the starting 1.5.
            barXAxis.setAxisMaximum(d.getXMax() + 0.5f);
            barChart.setData(d);
            barChart.invalidate();
        }
    }

    /**
     * Each element of scores is one score band with a count and an interval label. All bands go
     * into a single data set with no legend.
     */
    private void setupHBarData(JsonArray scores) {
        if (scores.size() > 0) {
            // The label index is value / 12 minus 1, so 12 gives band 0 and 24 gives band 1. With
            // three bands, values below 12 or at 48 and above get an empty label, which keeps
            // scores.get within range.
            hBarXAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    System.out.println("getFormattedValue=" + value);
                    // each interval occupies 12 units on the axis, the first label sits at 12
                    return ((value / 12f < scores.size() + 1) && value >= 12f) ? scores.get((int) (value / 12f) - 1).getAsJsonObject().get("interval").getAsString() : "";
                }
            });
            // Seven of the 12 units in each band's slot are bar, which leaves a 5-unit gap between
            // bands.
            float barWidth = 7f;

            final List<IBarDataSet> barDataSets = new ArrayList<>();
            final ArrayList<BarEntry> barEntries = new ArrayList<>();
            final int size = scores.size();
            for (int i = 0; i < size; i++) {
                final JsonObject object = scores.get(i).getAsJsonObject();
                int count = object.get("count").getAsInt();
                // Band i is centered at 12i + 6, which gives 6, 18 and 30 for three bands.
                final BarEntry barEntry = new BarEntry(12f * i + 6f, count, "");
                barEntries.add(barEntry);
            }
            final BarDataSet barDataSet = generateBarData(barEntries, "", COLORS[0]);

            barDataSets.add(barDataSet);

            final BarData d = new BarData(barDataSets);
            d.setBarWidth(barWidth);
            // With three bands the last bar is centered at 30, so the axis ends at 40, which is
            // past the bar's half width of 3.5.
            hBarXAxis.setAxisMaximum(d.getXMax() + 10f);
            hBarChart.setData(d);
            hBarChart.invalidate();
        }
    }

    /**
     * Adds one point per exam, placed at i + 0.5 with its diff read as an int. The formatter maps
     * the centered label in slot i back to that exam's name, and values outside 0 to size get an
     * empty label.
     */
    private void setupGrowUpLineData(JsonArray scores) {
        if (scores.size() > 0) {
            growUpLineXAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return value < scores.size() && value >= 0 ? scores.get((int) value).getAsJsonObject().get("examName").getAsString() : "";
                }
            });
            LineData data = new LineData();
            ArrayList<Entry> students = new ArrayList<>();
            for (int i = 0; i < scores.size(); i++) {
                final JsonObject object = scores.get(i).getAsJsonObject();
                students.add(new Entry(i + 0.5f, object.get("diff").getAsInt()));
            }
            // No data-level formatter is set here, so values use the String.valueOf formatter from
            // generateLineData, and a diff of 3 is shown as 3.0.
            data.addDataSet(generateLineData(students, "", COLORS[0]));
            growUpLineXAxis.setAxisMaximum(data.getXMax() + 0.5f);
            growUpLineChart.setData(data);
            growUpLineChart.invalidate();
        }
    }

    /**
     * Each summary value is shown as text through getAsString. All five keys must be present,
     * because JsonObject.get returns null for a missing key.
     */
    private void setupTotalData(JsonObject scoreData) {
        final TextView examName = (TextView) findViewById(R.id.tv_exam_title);
        examName.setText(scoreData.get("examName").getAsString());
        final TextView examDate = (TextView) findViewById(R.id.tv_exam_time);
        examDate.setText(scoreData.get("beginDate").getAsString());
        final AutoResizeTextView className = (AutoResizeTextView) findViewById(R.id.tv_class);
        className.setText(scoreData.get("className").getAsString());
        final TextView totalNum = (TextView) findViewById(R.id.tv_total);
        totalNum.setText(scoreData.get("totalNum").getAsString());
        scoreData.get("totalNum").getAsFloat();
        final TextView average = (TextView) findViewById(R.id.tv_average);
        average.setText(scoreData.get("avg").getAsString());
    }

    /**
     * Centered labels fall at slot centers such as 1.5, which truncates to subject 1. Values
     * outside 0 to size give an empty label.
     */
    private String getSubjectName(float value, JsonArray scores) {
        return value < scores.size() && value >= 0 ? scores.get((int) value).getAsJsonObject().get("subjectName").getAsString() : "";
    }

    /**
     * Shared styling for every line: one color for the line, circles, fill and value text,
     * straight segments, and values plotted on the left axis. Its raw-float value formatter can be
     * replaced later by a data-level formatter.
     */
    private LineDataSet generateLineData(ArrayList<Entry> entries, String name, int color) {
        LineDataSet set = new LineDataSet(entries, name);
        set.setColor(color);
        set.setLineWidth(1.5f);
        set.setCircleColor(color);
        set.setCircleRadius(5f);
        set.setFillColor(color);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawValues(true);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf(value);
            }
        });
        set.setValueTextSize(10f);
        set.setValueTextColor(color);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        return set;
    }

    /**
     * Each bar set uses one color for both fill and value text and plots against the left axis
     * that each bar chart configures.
     */
    private BarDataSet generateBarData(ArrayList<BarEntry> entries, String name, int color) {
        BarDataSet set = new BarDataSet(entries, name);
        set.setColor(color);
        set.setValueTextColor(color);
        set.setValueTextSize(10f);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        return set;
    }

    /**
     * The four requests run independently and can finish in any order, and each callback touches
     * only its own views. Only responses with code 200 are used, and only the first element of
     * their data array. Errors are only printed, so the affected view keeps its no-data state.
     */
    private void fetchScoreData(String classId, String examId) {
        EduApi.instance().fetchScoreStatistics(classId, examId).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                if (jsonObject.get("code").getAsInt() == 200) {
                    // The first data element carries both the summary fields and the per-subject
                    // list used by setupData.
                    final JsonObject scoreData = jsonObject.get("data").getAsJsonArray().get(0).getAsJsonObject();
                    setupData(scoreData);
                }
            }
        });

        EduApi.instance().fetchScoreDistribution(classId, examId).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                if (jsonObject.get("code").getAsInt() == 200) {
                    final JsonArray scores = jsonObject.get("data").getAsJsonArray().get(0).getAsJsonObject().get("list").getAsJsonArray();
                    setupHBarData(scores);
                }
            }
        });

        // Growth data is requested by class only, without the exam id.
        EduApi.instance().fetchScoreGrowup(classId).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                if (jsonObject.get("code").getAsInt() == 200) {
                    final JsonArray scores = jsonObject.get("data").getAsJsonArray().get(0).getAsJsonObject().get("list").getAsJsonArray();
                    setupGrowUpLineData(scores);
                }
            }
        });

        // This call takes the exam id first and the class id second, unlike the calls above.
        EduApi.instance().fetchScore(examId, classId).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                if (jsonObject.get("code").getAsInt() == 200) {
                    final JsonArray scores = jsonObject.get("data").getAsJsonArray().get(0).getAsJsonObject().get("examScoreTables").getAsJsonArray();
                    setupScoreTableData(scores);
                }
            }
        });
    }

    /**
     * Each student record becomes one row of cells: the name, then each subjectScore in array
     * order, then the total. Headers come from the first student only, so every record must list
     * its subjects in the same order for the columns to match. For two subjects the headers are
     * name, subject A, subject B and total, and the total sits at index 3. The lists are appended
     * to and never cleared.
     */
    private void setupScoreTableData(JsonArray scores) {
        for (int i = 0; i < scores.size(); i++) {
            ColTitle e = new ColTitle();
            // Students are numbered from 1 in response order. Sorting reorders cells but not these
            // numbers, so the numbers stay with row positions.
            e.setColNumber("" + (i + 1));
            colTitles.add(e);

            final JsonObject totalScores = scores.get(i).getAsJsonObject();
            final JsonArray subjectScores = totalScores.get("subjectScores").getAsJsonArray();
            List<Cell> cellList = new ArrayList<>();
            cellList.add(new Cell(totalScores.get("student_name").getAsString()));
            if (i == 0) {
                rowTitles.add(new RowTitle("姓名"));
            }
            for (int j = 0; j < subjectScores.size(); j++) {
                JsonObject subjectScore = subjectScores.get(j).getAsJsonObject();
                if (i == 0) {
                    RowTitle rowTitle = new RowTitle();
                    rowTitle.setSubjectName(subjectScore.get("subjectName").getAsString());
                    rowTitles.add(rowTitle);
                }
                Cell cell = new Cell();
                cell.setScore(subjectScore.get("subjectScore").getAsString());
                cellList.add(cell);
            }

            cellList.add(new Cell(totalScores.get("total").getAsString()));
            if (i == 0) {
                rowTitles.add(new RowTitle("总分"));
            }

            cells.add(cellList);
        }
        // The adapter receives these same list objects, so sorting cells in place shows up after
        // notifyDataSetChanged.
        adapter.setAllData(colTitles, rowTitles, cells);
        adapter.disableFooter();
        adapter.disableHeader();
    }

    /**
     * 排序监听
     */
    private View.OnClickListener blockListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The tapped header's tag is the column index into each row. Collections.sort is
            // stable, so students with equal scores keep their previous order. For example, totals
            // of 250, abs and 270 sort to 270, 250, abs.
            Collections.sort(cells, new Comparator<List<Cell>>() {
                @Override
                public int compare(List<Cell> o1, List<Cell> o2) {
                    int col = (Integer) view.getTag();
                    // column 0 holds the name, so sort by the total score instead
                    col = col == 0 ? rowTitles.size() - 1 : col;
                    // Comparing o2 with o1 sorts in descending order. A score that does not parse
                    // sorts after every number.
                    return Float.compare(parseScore(o2.get(col).getScore()), parseScore(o1.get(col).getScore()));
                }
            });
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns negative infinity for text that is not a number, so Float.compare places it below
     * any real score, including 0.
     */
    private static float parseScore(String score) {
        try {
            return Float.valueOf(score);
        } catch (NumberFormatException e) {
            return Float.NEGATIVE_INFINITY;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.txt_title_back:
                finish();
                break;
            default:
                break;
        }
    }
}
