// Data binding's layout step, run before aapt: writes the layouts without their binding markup, the layout
// info and the abstract binding classes. Usage: DataBindingLayouts.java PACKAGE RES_DIR OUT_DIR
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.DataBindingBuilder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import java.io.File;
import java.util.List;

public class DataBindingLayouts {
    public static void main(String[] args) throws Exception {
        String pkg = args[0];
        File out = new File(args[2]).getAbsoluteFile(), info = new File(out, "info");
        DataBindingBuilder.GradleFileWriter writer = new DataBindingBuilder.GradleFileWriter(out + "/gen");
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, writer, file -> file, true);
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false, new File(args[1]).getAbsoluteFile(), new File(out, "res")), false, true);
        processor.writeLayoutInfoFiles(info);
        LayoutInfoInput.Args input = new LayoutInfoInput.Args(List.of(info.listFiles()), List.of(), info, List.of(),
                new File(out, "classlog"), new File(out, "log"), pkg, false, null, true, false, true);
        new BaseDataBinder(new LayoutInfoInput(input), null).generateAll(writer);
    }
}
