// Stand-in for Firebase Storage (no server here): a path in the storage folder of this machine.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final String caminho;

    StorageReference(String caminho) {
        this.caminho = caminho;
    }

    public StorageReference child(String path) {
        StringBuilder c = new StringBuilder(caminho);
        for (String parte : path.split("/")) {
            if (!parte.isEmpty()) c.append(c.length() == 0 ? "" : "/").append(parte);
        }
        return new StorageReference(c.toString());
    }

    private File arquivo() {
        return new File(FirebaseStorage.PASTA, caminho);
    }

    /** Copies the bytes the Uri (file: or content:) points to into the storage folder. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, arquivo());
    }

    /** A file: Uri of the stored copy; fails when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        File f = arquivo();
        if (caminho.isEmpty() || !f.isFile()) {
            return Tasks.forException(new FileNotFoundException("Arquivo não existe no armazenamento: " + caminho));
        }
        // Firebase gives an https download URL, while this file: Uri works only on this device.
        return Tasks.forResult(Uri.fromFile(f));
    }
}
