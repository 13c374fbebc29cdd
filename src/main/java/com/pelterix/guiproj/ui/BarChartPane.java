/*
 * Builds the component for a batch-insights view: fillData turns one ACH batch into a JFreeChart
 * bar chart, while noBatch and limitBatch put in a one-label message panel instead. Each of these
 * replaces barChartArea, which callers read through getBarChartArea; nothing in this class adds
 * that component to the pane's own layout. fillData walks the batch details twice, once to build
 * signed values and once to colour the series, in the same order both times.
 */
package com.pelterix.guiproj.ui;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.pelterix.guiproj.delegate.model.TransactionCodeData;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.delegate.model.TransactionType;
import com.pelterix.guiproj.ui.helpers.FontHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.extern.slf4j.Slf4j;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;

@Slf4j
public class BarChartPane extends JPanel {

	private JComponent barChartArea;

	private Font titleFont = FontHelper.getCustomFont(18.0f);

	public BarChartPane() {

	}

	public void fillData(ACHBatch thisBatch) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		for (ACHBatchDetail thisDetail : thisBatch.getDetails()) {
			int transCode = thisDetail.getDetailRecord().getTransactionCode();
			log.trace("int code " + transCode);
			TransactionCodeData tcd = TransactionCodeLookupService.getInstance().getTransactionCodeData(transCode);

			// Credits are drawn below the axis, debits above
			BigDecimal coef = BigDecimal.ZERO;
			if (tcd.getTransactionType() == TransactionType.CREDIT) {
				coef = new BigDecimal(-1);
			} else
			if (tcd.getTransactionType() == TransactionType.DEBIT) {
				coef = new BigDecimal(1);
			}

			// Trace number is the row key, so each series is keyed by trace number, and line
			// number is the category.
			dataset.addValue(thisDetail.getDetailRecord().getAmount()
					.multiply(coef),
					thisDetail.getDetailRecord().getTraceNumber(),
					thisDetail.getDetailRecord().getLineNumber());

		}

		// The three flags turn off the legend, turn on tooltips and turn off URLs.
		JFreeChart chart = ChartFactory.createBarChart(
				"Transactions of Batch " + thisBatch.getBatchHeader().getBatchNumber(),
				"Transactions", "Amount", dataset,
				PlotOrientation.VERTICAL, false, true, false);

		chart.getTitle().setFont(titleFont);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();

		BarRenderer renderer = (BarRenderer) plot.getRenderer();

		// Disable bar effects (gradient)
		renderer.setBarPainter(new StandardBarPainter());

		Paint debitColor = new Color(64, 152, 226);
		Paint creditColor = new Color(239, 70, 55);
		// Counts details in the same order as the first loop so each index reaches the series that
		// detail's trace number created; series of other transaction types keep the renderer's
		// default paint.
		int seriesIndex = 0;

		for (ACHBatchDetail thisDetail : thisBatch.getDetails()) {
			int transCode = thisDetail.getDetailRecord().getTransactionCode();
			TransactionCodeData tcd = TransactionCodeLookupService.getInstance().getTransactionCodeData(transCode);

			if (tcd.getTransactionType() == TransactionType.CREDIT) {
				renderer.setSeriesPaint(seriesIndex, creditColor);
			} else
				if (tcd.getTransactionType() == TransactionType.DEBIT) {
					renderer.setSeriesPaint(seriesIndex, debitColor);
				}

			seriesIndex++;
		}

		// tool tip shows the series key and the value
		StandardCategoryToolTipGenerator generator = new StandardCategoryToolTipGenerator(
				"{0} => ${2}", NumberFormat.getInstance());
		renderer.setDefaultToolTipGenerator(generator);

		CategoryAxis domainAxis = plot.getDomainAxis();
		// Line-number categories are hidden; the trace number is still shown in the tooltip.
		domainAxis.setTickLabelsVisible(false);

		// A 2-pixel dark-gray line at value 0 marks where debit bars and credit bars meet.
		ValueMarker vm = new ValueMarker(0,
			    Color.DARK_GRAY,
			    new BasicStroke(2.0f));
		plot.addRangeMarker(vm);

		ValueAxis rangeAxis = plot.getRangeAxis();
		rangeAxis.setLabelFont(FontHelper.getCustomFont(12.0f));
		rangeAxis.setTickLabelFont(FontHelper.getCustomFont(12.0f));

		ChartPanel cPanel = new ChartPanel(chart);
		// Only a preferred size; the parent layout may stretch or shrink the chart.
		cPanel.setPreferredSize(new Dimension(400, 200));
		barChartArea = cPanel;
	}

	public void noBatch() {
		JPanel noBatchPanel = new JPanel();
		JLabel jlabel = new JLabel("Select a batch header to view batch insights");
		// Set the new font to the label
		jlabel.setFont(titleFont);

		noBatchPanel.add(jlabel);
		barChartArea = noBatchPanel;
	}

	public void limitBatch() {
		JPanel noBatchPanel = new JPanel();
		// This method does not count entries itself; the caller decides when the limit applies.
		JLabel jlabel = new JLabel("Batch insights is limited to batches with at most 400 entries");
		// Set the new font to the label
		jlabel.setFont(titleFont);

		noBatchPanel.add(jlabel);
		barChartArea = noBatchPanel;
	}

	public JComponent getBarChartArea() {
		return barChartArea;
	}

	/**
	 * Lets callers set the component directly, bypassing the three builder methods.
	 */
	public void setBarChartArea(JComponent barChartArea) {
		this.barChartArea = barChartArea;
	}
}
