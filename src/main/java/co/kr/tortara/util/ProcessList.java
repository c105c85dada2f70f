package co.kr.tortara.util;

// ProcessList: snapshot of `ps` output. Each line is
// split into space-delimited tokens.
public final class ProcessList {
    private final String[] lines;
    private final String[][] rows;

    /**
     * Runs `ps` once at construction; the result never refreshes, so build a new instance for a
     * later snapshot.
     */
    public ProcessList()
    {
        StringBuilder command = new StringBuilder();

        try {
            // new process run 'ps' command
            Process ps = Runtime.getRuntime().exec("ps");

            // read all process
            int read;
            byte[] output = new byte[128];

            while ((read = ps.getInputStream().read(output)) > 0) {
                command.append(new String(output, 0, read));
            }
        } catch (Exception ignore) {
        }

        // With no output, split yields one empty line, so getRowCount() is 1, not 0.
        lines = command.toString().split("\n");

        rows = new String[lines.length][];

        for (int i = 0; i < lines.length; i++) {
            // Runs of spaces collapse, but a leading space still yields an empty first token.
            rows[i] = lines[i].split("[ ]+");
        }
    }

    public final int getRowCount()
    {
        return rows.length;
    }

    public final String[] getRow(int index)
    {
        return rows[index];
    }
}
