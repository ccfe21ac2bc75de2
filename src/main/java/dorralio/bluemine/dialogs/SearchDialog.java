/*
 * Dialog that shows a text field, a spinner of search options and a search button. The options
 * passed to the constructor are held until onCreate has inflated the layout, and are then loaded
 * into the spinner. The button calls onSearch, which does nothing here, and getQuery reads the
 * typed text.
 */
package dorralio.bluemine.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dorralio.bluemine.R;

public class SearchDialog extends Dialog {
	/**
	 * User query.
	 */
	private EditText query;
	
	/**
	 * Search option.
	 */
	private Spinner qTypeSpinner;
	
	/**
	 * Commit button.
	 */
	private Button searchButton;
	
	/**
	 * Holds searching options.
	 */
	private String[] qtypes;
	
	public SearchDialog(Context context, String[] qtypes) {
		super(context);
		// With null options the field stays null, and setQTypes later hides the spinner instead of
		// filling it.
		if (qtypes != null) {
			this.qtypes = new String[qtypes.length];
			System.arraycopy(qtypes, 0, this.qtypes, 0, qtypes.length);
		}
	}
	
	public Spinner getQTypeSpinner() {
		return qTypeSpinner;
	}
	
	/**
	 * Valid only after onCreate has run, because the text field is bound there. An empty field
	 * yields "%" rather than an empty string.
	 */
	public String getQuery() {
		String query = this.query.getText().toString();
		if (query == null || query.equals(""))
			query = "%";
		return query;
	}
	
	/**
	 * The search button's click handler calls this method. Here it has no effect, so a subclass
	 * must override it for a search to happen.
	 */
	public void onSearch() {
		// empty implementation.
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_layout);
		query = (EditText) findViewById(R.id.query);
		qTypeSpinner = (Spinner) findViewById(R.id.qtype);
		searchButton = (Button) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearch();
			}
		});
		// This call must follow the findViewById calls, because setQTypes reads the spinner field
		// that they bind.
		setQTypes(qtypes);
	}
	
	/**
	 * Sets array of searching options.
	 * @param qtype array of options.
	 */
	private void setQTypes(String[] qtype) {
		Spinner spinner = getQTypeSpinner();
		if (spinner != null) {
			if (qtype == null)
				spinner.setVisibility(View.GONE);
			else {
				List<String> list = new ArrayList<String>();
				// Copies the options into an ArrayList before they go to the adapter.
				list.addAll(Arrays.asList(qtype));
				ArrayAdapter<String> qTypeAdapter = new ArrayAdapter<String>(
						getContext(), android.R.layout.simple_spinner_item, list);
				qTypeAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(qTypeAdapter);
			}
		}
	}

}
