// Stand-in for the hosted Parse backend, which no longer exists: the served parse-server on
// PostgreSQL, listening on localhost:1337/parse with the app id and client key that
// NolocApplication passes. App-open events are recorded as rows of the class AppOpened.
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = 1337;

ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'noloc-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://noloc:noloc@localhost:5432/noloc',
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'noloc' }),
  serverURL: `http://localhost:${port}/parse`,
  port,
  mountPath: '/parse',
  directAccess: false,
  analyticsAdapter: {
    appOpened: () => new Parse.Object('AppOpened').save(null, { useMasterKey: true }).then(() => ({})),
    trackEvent: () => Promise.resolve({}),
  },
});
