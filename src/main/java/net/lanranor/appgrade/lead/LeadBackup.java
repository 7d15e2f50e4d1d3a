/*
 * Keeps a per-user JSON backup of the current event's leads on disk and uploads it. The
 * constructor fixes the file path and creates the file if it is absent. save reads the stored
 * list, replaces or appends the given lead through update, and rewrites the whole file. send
 * uploads the file as it is.
 */
package net.lanranor.appgrade.lead;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.LeadBackupCallback;
import net.lanranor.model.Lead;
import net.lanranor.model.User;

import retrofit.mime.TypedFile;

public class LeadBackup {
    private File mFile;

    LeadBackup(){
        try {
            // Leads are personal data: the backup stays in the app's private storage.
            String folder = AppgradeApplication.getContext().getFilesDir().getAbsolutePath() + "/net.lanranor.movimat/" + AppgradeApplication.getCurrentEventSlug();
            // The path is the files dir, a fixed folder, the event slug, then the login plus
            // .json; an IOException is only printed.
            mFile = new File(folder, User.getLogin()+".json");
            mFile.getParentFile().mkdirs();
            if (!mFile.exists()){
                mFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private List<Lead> read(){
        List<Lead> leads = new ArrayList<>();

        try (FileInputStream fis = new FileInputStream (mFile)) {
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<List<Lead>>() {}.getType();
            leads = gson.fromJson(new InputStreamReader(fis), type);
            // Gson yields null for an empty file, as right after the constructor creates it, so
            // the code falls back to an empty list.
            leads = leads==null?new ArrayList<Lead>():leads;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return leads;
    }

    /**
     * Builds the JSON but writes nothing. Stored leads with ids 3 and 7, updated with lead 3,
     * become 7 and then the new 3, so each id appears once.
     */
    public String update(Lead lead){
        List<Lead> leads = read();
        leads.removeIf(saved -> saved.getId() == lead.getId());
        leads.add(lead);
        Gson gson = new Gson();
        return gson.toJson(leads);
    }

    public void save(Lead lead){

        try {
            String json = update(lead);
            FileOutputStream fos = new FileOutputStream(mFile);
            fos.write(json.getBytes());
            fos.close();
        } catch (IOException ignored) {
        }
    }

    public void send(){
        TypedFile file = new TypedFile("application/json", mFile);
        RequestParams params = RequestsManager.getPassportRequestParamsForUser();
        // Without passport request params, nothing is sent.
        if(params != null) {
            params.request.backupLead(AppgradeApplication.getCurrentEventSlug(), file, "bb", new LeadBackupCallback());
        }
    }
}
