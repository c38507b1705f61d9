/*
 * Shows a contacts list whose adapter gets the beepId extra; both the on-screen back view and the
 * system back key finish the screen.
 */
package mobi.io.vande.main.katana;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import mobi.io.vande.data.feed.ContactsAdapter;

public class ContactScreenActivity extends BenchoActivity {

	@Override
	public void onBackPressed() {
        finish();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_page);
        
        ListView contacts = (ListView) findViewById(R.id.contacts);
        Intent intent = getIntent();
        // Falls back to 1 when the starting intent carries no beepId extra.
        int beepId = intent.getIntExtra("beepId",1);
        contacts.setAdapter(new ContactsAdapter(this, beepId));
        
        TextView title = ((TextView)findViewById(R.id.title));
        title.setText("Contacts");
        View back = findViewById(R.id.back);
        back.setOnClickListener(new FinishClickListener(this));
    }
}
